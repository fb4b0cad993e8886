package com.zenbevex.model;

import java.io.Serializable;

public class Leaderboard implements Serializable {
    private String student_id = "";
    private String student_name = "";
    private String student_mark = "";
    private String date = "";

    public String getStudent_id() {
        return student_id;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public String getStudent_name() {
        return student_name;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public String getStudent_mark() {
        return student_mark;
    }

    public void setStudent_mark(String student_mark) {
        this.student_mark = student_mark;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
