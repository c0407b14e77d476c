/*
 * Turns chat messages into one flat record used for display and storage. getImMessage reads an
 * incoming Smack stanza and uses the logged-in jid to decide which side is local. It then unpacks
 * the JSON body through BodyBean according to its subject code. creatImMessageByCursor and
 * creatTaskMessageByCursor rebuild records from database rows, copyImMessage clones a record as a
 * new outgoing one, and getMessage with its text, voice and image wrappers builds records for
 * sending.
 */
package com.fenvolio.wxapp.frame.xmpp.bean;

import android.content.Context;
import android.database.Cursor;
import android.widget.TextView;

import com.fenvolio.wxapp.frame.chatdb.TalkRecordDbManager;
import com.fenvolio.wxapp.frame.escape.SqlEscape;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.StringUtil;

import java.io.Serializable;

import org.jivesoftware.smack.packet.Message;

/**
 * 聊天消息封装类
 * 
 */
public class ImMessage implements Serializable
{
    public String uid;
    public String friend_id;
    public String groupId;
    public String photo;
    public String packId;
    public boolean isSend=false;
    public boolean isGroupchat=false;
    public long time;
    /**
     * Defaults to 1; records built by getMessage start at 2, and copyImMessage keeps the source
     * value.
     */
    public int state=1;
    public boolean isShowTime=false;

    public String content;
    public int subject;
    public int voicetime;
    public String voiceurl;
    public String bigurl;
    public String smallurl;
    public int width;
    public int height;
    public String replyId;
    public BodyBean bodyBean;

    public TextView txt_progress;

    /**
     * 解析Message 将其转为ImMessage
     * @param message
     * @param context 用于获取登陆用户的jid
     * @return
     * @throws Exception
     */
    public static ImMessage getImMessage(Message message, Context context) throws Exception {
        ImMessage mes = new ImMessage();
        mes.packId = message.getStanzaId();
        // Local user id, compared below against the part of an address before the @ or the
        // resource after the last / to tell sent from received.
        String jid = DesCrypto.getJid(context);

        //对消息是群聊、私聊 分别进行解析
        if(message.getType().equals(Message.Type.groupchat)){
            mes.isGroupchat = true;
            String friendId;
            String userId;
            String host;
            if(message.getFrom().contains("@muc.")){
                //回流消息
                host = message.getFrom();
                mes.groupId = host.split("@")[0];
                String[] ids = host.split("/");
                if(ids.length>0){
                    friendId = ids[ids.length-1];
                }else{
                    friendId = mes.groupId;
                }
                userId = message.getTo().split("@")[0];
            }else if(message.getTo().contains("@muc.")){
                //正常消息
                host = message.getTo();
                // Here the room is the recipient, so the resource of to becomes userId and the
                // local part of from becomes friendId.
                mes.groupId = host.split("@")[0];
                String[] ids = host.split("/");
                if(ids.length>0){
                    userId = ids[ids.length-1];
                }else{
                    userId = mes.groupId;
                }
                friendId = message.getFrom().split("@")[0];
            }else{
                //其他消息
                return null;
            }
            // If the sender is the logged-in user, the message counts as sent and the two ids
            // swap, so uid holds the local id.
            if(jid.equals(friendId)){
                mes.friend_id = userId;
                mes.uid = friendId;
                mes.isSend = true;
            }else{
                mes.friend_id = friendId;
                mes.uid = userId;
                mes.isSend = false;
            }
            // Whatever was chosen above, friend_id is then replaced by the last /-segment of the
            // room address. In the example above with jid u7, uid and friend_id both become u7, so
            // the self check further down drops that echo.
            host = host.split("/")[host.split("/").length-1];
            mes.friend_id= host;
        }
        else if(message.getType().equals(Message.Type.chat)){
            // Only the local parts before @ are compared, so resource and domain are ignored; a
            // stanza where neither side is the logged-in jid is discarded.
            String to = message.getTo().split("@")[0];
            String from = message.getFrom().split("@")[0];

            if(jid.equals(to)){
                mes.friend_id= from;
                mes.uid= to;
                mes.isSend = false;
            }else if(jid.equals(from)){
                mes.friend_id= to;
                mes.uid= from;
                mes.isSend = true;
            }else{
                return null;
            }
        }
        else{
            return null;
        }

        //如果自己发给自己~读取了自己的消息
        if(mes.uid.equals(mes.friend_id)){
            return null;
        }

        // time and subject come only from the body, and a non-null pid in the body replaces the
        // stanza id set at the top.
        BodyBean bodyBean = BodyBean.getBodyBean(message.getBody());
        mes.time = bodyBean.time;
        mes.subject = bodyBean.subject;
        //消息id
        if(bodyBean.pid != null){
            mes.packId= bodyBean.pid;
        }
        //消息内容体
        switch (mes.subject){
            case 1:
                //普通文本
                mes.content = bodyBean.content;
                break;
            case 2:
                //语音消息
                if(bodyBean.voice == null){
                    mes.subject = 1;
                    mes.content = "[一条损坏的语音消息 %>_<% ]";
                    break;
                }
                mes.voicetime = bodyBean.voice.voicetime;
                mes.voiceurl = bodyBean.voice.voiceurl;
                break;
            case 3:
                //图片消息
                if(bodyBean.image == null){
                    mes.subject = 1;
                    mes.content = "[一条损坏的图片消息 %>_<% ]";
                    break;
                }
                mes.smallurl = bodyBean.image.smallurl;
                mes.bigurl = bodyBean.image.bigurl;
                mes.width = bodyBean.image.width;
                mes.height = bodyBean.image.height;
                break;
            // Subject 301 first copies replyId from taskInfo when present, then falls through with
            // no break into the 401-404 handling, which keeps the raw body string as content
            // together with the parsed bean.
            case 301:
                if(bodyBean.taskInfo != null){
                    mes.replyId = bodyBean.taskInfo.replyId;
                }
                //直接将body存入content
                case 401:
                case 402:
                case 403:
                case 404:
                    mes.content = message.getBody();
                    mes.bodyBean = bodyBean;
                    break;

            // Subjects 601-604 are stored the same way; any subject not listed leaves content
            // null, with only time and subject set.
            case 601:
            case 602:
            case 603:
            case 604:
                mes.content = message.getBody();
                mes.bodyBean = bodyBean;
                break;
        }

        return mes;
    }


    /**
     * 复制ImMessage对象，并生成新的packId
     * @param imMessage
     * @return
     */
    public static ImMessage copyImMessage(ImMessage imMessage){
        ImMessage newImMess = new ImMessage();
        newImMess.uid = imMessage.uid;
        newImMess.friend_id = imMessage.friend_id;
        newImMess.groupId = imMessage.groupId;
        // The new id concatenates uid, a value from StringUtil.generateRandom and the current
        // millis, so a resend gets a packId apart from the source. The copy is always marked as
        // sent, and photo, replyId and bodyBean are not copied.
        newImMess.packId = newImMess.uid+ StringUtil.generateRandom()+System.currentTimeMillis();
        newImMess.isSend = true;
        newImMess.isGroupchat = imMessage.isGroupchat;
        newImMess.isShowTime = false;
        newImMess.time = imMessage.time;
        newImMess.content = imMessage.content;
        newImMess.state = imMessage.state;
        newImMess.subject = imMessage.subject;
        newImMess.voicetime = imMessage.voicetime;
        newImMess.voiceurl = imMessage.voiceurl;
        newImMess.bigurl = imMessage.bigurl;
        newImMess.smallurl = imMessage.smallurl;
        newImMess.width = imMessage.width;
        newImMess.height = imMessage.height;
        return newImMess;
    }

    /**
     * 创建ImMessage
     * 将Cursor转换为ImMessage
     * @param cursor
     * @param dbManager
     * @return
     */
    public static ImMessage creatImMessageByCursor(Cursor cursor,TalkRecordDbManager dbManager) {
        ImMessage mes = new ImMessage();
        // Columns are looked up by name on the cursor's current row, so the caller must have
        // positioned it; is_send and is_groupchat count as true only when stored as 1.
        mes.uid= cursor.getString(cursor.getColumnIndex("user_id"));
        mes.friend_id= cursor.getString(cursor.getColumnIndex("other_id"));
        mes.groupId= cursor.getString(cursor.getColumnIndex("group_id"));
        mes.packId= cursor.getString(cursor.getColumnIndex("pack_id"));
        mes.isSend=cursor.getInt(cursor.getColumnIndex("is_send"))==1;
        mes.isGroupchat=cursor.getInt(cursor.getColumnIndex("is_groupchat"))==1;
        mes.time=cursor.getLong(cursor.getColumnIndex("mes_time"));
        mes.state=cursor.getInt(cursor.getColumnIndex("state"));
        mes.subject=cursor.getInt(cursor.getColumnIndex("subject"));
        mes.content= SqlEscape.unescapeQuotes(cursor.getString(cursor.getColumnIndex("content")));
        mes.voicetime=cursor.getInt(cursor.getColumnIndex("sound_time"));
        mes.voiceurl=cursor.getString(cursor.getColumnIndex("sound_url"));
        mes.bigurl=cursor.getString(cursor.getColumnIndex("img_bigurl"));
        mes.smallurl=cursor.getString(cursor.getColumnIndex("img_smallurl"));
        mes.width=cursor.getInt(cursor.getColumnIndex("img_width"));
        mes.height=cursor.getInt(cursor.getColumnIndex("img_height"));
        return mes;
    }
    /**
     * 创建任务
     * @param cursor
     * @param dbManager
     * @return
     */
    public static ImMessage creatTaskMessageByCursor(Cursor cursor,TalkRecordDbManager dbManager) {
        ImMessage mes = new ImMessage();
        mes.packId=cursor.getString(cursor.getColumnIndex("pack_id"));
        mes.uid=cursor.getString(cursor.getColumnIndex("user_id"));
        mes.friend_id=cursor.getString(cursor.getColumnIndex("other_id"));
        mes.replyId=cursor.getString(cursor.getColumnIndex("reply_id"));
        mes.time=cursor.getLong(cursor.getColumnIndex("mes_time"));
        mes.subject=cursor.getInt(cursor.getColumnIndex("subject"));
        mes.content = SqlEscape.unescapeQuotes(cursor.getString(cursor.getColumnIndex("content")));
        // content is parsed back into bodyBean, which works when the row holds the raw body JSON,
        // as getImMessage keeps it for subjects 301, 401-404 and 601-604; group and media fields
        // stay at defaults.
        mes.bodyBean = BodyBean.getBodyBean(mes.content);
        return mes;
    }

    //将要发送的消息转换为ImMessage
    public static ImMessage getMessage(String uId, String friendId,String groupId,long time,int subject,String content) {
        ImMessage mes = new ImMessage();
        mes.uid = uId;
        mes.friend_id = friendId;
        mes.groupId = groupId;
        // Outgoing records start with a null packId and state 2; isGroupchat depends only on
        // groupId being non-null, so passing null marks the record as private.
        mes.packId = null;
        mes.isSend = true;
        mes.isGroupchat = groupId==null?false:true;
        mes.time = time;
        mes.state = 2;

        mes.subject = subject;
        mes.content = content;
        return mes;
    }

    public static ImMessage getTxtMessage(String uid, String friendId,String groupId,long time, String content) {
        return ImMessage.getMessage(uid,friendId,groupId,time, 1,content);
    }
        /**
         * @param uid
         * @param friendId
         * @param time
         * @param voicetime         语音长度
         * @param vid               消息内容
         * */
    public static ImMessage getVoiceMessage(String uid, String friendId,String groupId,long time, String vid,int voicetime,String voiceurl) {
        // For voice, content carries vid while the duration and URL go in their own fields.
        ImMessage imMsg = ImMessage.getMessage(uid,friendId,groupId,time,2,vid);
        imMsg.voicetime = voicetime;
        imMsg.voiceurl = voiceurl;
        return imMsg;
    }
        /**
         * @param uid
         * @param friendId
         * @param time
         * @param imgName   消息内容
         * */
    public static ImMessage getImgMessage(String uid, String friendId,String groupId,long time, String imgName, String smallurl,String bigurl,int width,int height) {
        // Image content carries imgName; the arguments come in the order smallurl, bigurl, width,
        // height, unlike ImgBean.getImgJson.
        ImMessage imgMessage = ImMessage.getMessage(uid,friendId,groupId,time, 3,imgName);
        imgMessage.bigurl = bigurl;
        imgMessage.smallurl = smallurl;
        imgMessage.width = width;
        imgMessage.height = height;
        return imgMessage;
    }
}
