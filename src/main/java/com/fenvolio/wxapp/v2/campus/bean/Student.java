/*
 * Plain holder for one student's id, name, score, position, team name and photo, with no logic
 * beyond getters and setters.
 */
package com.fenvolio.wxapp.v2.campus.bean;

public class Student {

    private int jid;
    private String uName;
    /**
     * The score is kept as a string, so numeric comparison or sorting has to parse it first.
     */
    private String uScore;
    private int uPosition;
    private String teamName;
    private String uPhoto;

    public int getJid() {
        return jid;
    }

    public void setJid(int jid) {
        this.jid = jid;
    }

    public String getuName() {
        return uName;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }

    public String getuScore() {
        return uScore;
    }

    public void setuScore(String uScore) {
        this.uScore = uScore;
    }

    public int getuPosition() {
        return uPosition;
    }

    public void setuPosition(int uPosition) {
        this.uPosition = uPosition;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getuPhoto() {
        return uPhoto;
    }

    public void setuPhoto(String uPhoto) {
        this.uPhoto = uPhoto;
    }
}
