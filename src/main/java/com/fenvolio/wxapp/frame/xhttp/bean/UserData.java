/*
 * Serializable per-user record for chat contacts and groups, carrying name, photo, type, block
 * flags, mutual-friend and group details. The static factory fills it from the current row of a
 * Cursor, looking up each column by the names a UserDbManager exposes. It sets only the id, name,
 * photo, type, both block flags and isBoth. The group fields, subject, master and ready-user
 * values are set only through setters.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import android.database.Cursor;

import com.fenvolio.wxapp.frame.chatdb.UserDbManager;
import com.fenvolio.wxapp.frame.escape.SqlEscape;

import java.io.Serializable;

public class UserData implements Serializable{

	int userType;
	String userName;
	String userId;
	String userPhoto;
    /**
     * Block flags held as ints copied straight from integer columns; MessageStanzaListener treats
     * the value 1 as set.
     */
    int block;
    int isBlocked;
    //代表两个用户之间互相添加了对方
    int isBoth;
    //是否是组群
    boolean isGroup;
    //群人数
    int groupNum;
	String subjectStr;
	int isMaster;


    //是否是种子用户，0不是，1是
    int isReadyUser;


    /**
     * Reads the cursor's current row, so the caller must have moved the cursor onto a row first.
     * Each index comes from getColumnIndex on the manager's column name, which returns -1 when
     * that name is not in the result set. The stored name is passed through
     * SqlEscape.unescapeQuotes before being set. The group flag, group size, subject, master and
     * ready-user fields keep their defaults (false, 0, null).
     */
    public static UserData creatUserDBDataCursor(Cursor cursor, UserDbManager userDbManager){
        UserData userData = new UserData();
        userData.setUserId(cursor.getString(cursor.getColumnIndex(userDbManager.userIdColumn)));
        userData.setUserName(SqlEscape.unescapeQuotes(cursor.getString(cursor.getColumnIndex(userDbManager.userNameColumn))));
        userData.setUserPhoto(cursor.getString(cursor.getColumnIndex(userDbManager.userPhotoColumn)));
        userData.setUserType(cursor.getInt(cursor.getColumnIndex(userDbManager.userTypeColumn)));
        userData.setBlock(cursor.getInt(cursor.getColumnIndex(userDbManager.blockColumn)));
        userData.setIsBlocked(cursor.getInt(cursor.getColumnIndex(userDbManager.isBlockedColumn)));
        userData.setIsBoth(cursor.getInt(cursor.getColumnIndex(userDbManager.isBothColumn)));
        return userData;
    }

    public int getIsMaster() {
        return isMaster;
    }

    public void setIsMaster(int isMaster) {
        this.isMaster = isMaster;
    }

    public String getSubjectStr() {
        return subjectStr;
    }

    public void setSubjectStr(String subjectStr) {
        this.subjectStr = subjectStr;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public int getGroupNum() {
        return groupNum;
    }

    public void setGroupNum(int groupNum) {
        this.groupNum = groupNum;
    }

    public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
        this.userName = userName;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

    public int getBlock() {
        return block;
    }

    public void setBlock(int block) {
        this.block = block;
    }

    public int getIsBlocked() {
        return isBlocked;
    }

    public void setIsBlocked(int isBlocked) {
        this.isBlocked = isBlocked;
    }

    public int getIsBoth() {
        return isBoth;
    }

    public void setIsBoth(int isBoth) {
        this.isBoth = isBoth;
    }

    public int getIsReadyUser() {
        return isReadyUser;
    }

    public void setIsReadyUser(int isReadyUser) {
        this.isReadyUser = isReadyUser;
    }
}
