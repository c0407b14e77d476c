/*
 * Prints to standard output a CREATE TABLE statement for a chat message table: user and peer ids,
 * optional group and pack ids, send direction, time, state, type, content, and voice and image
 * fields.
 */
package com.fenvolio.wxapp.frame.db2;

public class TalkRecordSchema {

	public static void createTable(String[] args) {
		// The key on is_send plus pack_id lets one pack id appear once as a sent row and once as a
		// received row.
		System.out.println(
				 "CREATE TABLE \"talk_record\" (\n" 
				+"\"ref\"            integer,\n"
				+"\"user_id\"        text NOT NULL,\n"
				+"\"other_id\"       text NOT NULL,\n"
				+"\"group_id\"       text,\n"
				+"\"pack_id\"        text,\n"//消息包id
				+"\"is_send\"        integer NOT NULL,\n"
				+"\"is_groupchat\"   integer default 0, "
				+"\"mes_time\"       integer NOT NULL,\n"//消息产生时间
				+"\"state\"          integer NOT NULL,\n"//消息状态
				+"\"subject\"        integer NOT NULL,\n"//消息类型
				+"\"content\"        text NOT NULL,\n"//消息内容
				+"\"sound_time\"     integer,\n"// 录音时长
				+"\"sound_url\"      text,\n"//语音url
				+"\"img_bigurl\"     text,\n"//图片url
				+"\"img_smallurl\"   text,\n"//小图片url
				+"\"img_width\"      text,\n"//图片宽度
				+"\"img_height\"     text,\n"//图片高度
				+"PRIMARY KEY (\"is_send\", \"pack_id\"))");
		
	}

}
