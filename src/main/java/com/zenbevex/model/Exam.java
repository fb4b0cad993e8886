package com.zenbevex.model;

import java.io.Serializable;

public class Exam implements Serializable {
    private String idn = "";
    private String title = "";
    private String class_id = "";
    private String subject_id = "";
    private String subject_name = "";
    private String valid_from = "";
    private String exam_duration = "";
    private String exam_end_date = "";
    private String questions_count = "";
    private String correct_mark = "";
    private String minus_mark = "";
    private String minus_per = "";
    private String status = "";
    private String retry_no = "";
    private String marks = "";
    private String date = "";

    public String getIdn() {
        return idn;
    }

    public void setIdn(String idn) {
        this.idn = idn;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getSubject_id() {
        return subject_id;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public String getValid_from() {
        return valid_from;
    }

    public void setValid_from(String valid_from) {
        this.valid_from = valid_from;
    }

    public String getExam_duration() {
        return exam_duration;
    }

    public void setExam_duration(String exam_duration) {
        this.exam_duration = exam_duration;
    }

    public String getExam_end_date() {
        return exam_end_date;
    }

    public void setExam_end_date(String exam_end_date) {
        this.exam_end_date = exam_end_date;
    }

    public String getQuestions_count() {
        return questions_count;
    }

    public void setQuestions_count(String questions_count) {
        this.questions_count = questions_count;
    }

    public String getCorrect_mark() {
        return correct_mark;
    }

    public void setCorrect_mark(String correct_mark) {
        this.correct_mark = correct_mark;
    }

    public String getMinus_mark() {
        return minus_mark;
    }

    public void setMinus_mark(String minus_mark) {
        this.minus_mark = minus_mark;
    }

    public String getMinus_per() {
        return minus_per;
    }

    public void setMinus_per(String minus_per) {
        this.minus_per = minus_per;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRetry_no() {
        return retry_no;
    }

    public void setRetry_no(String retry_no) {
        this.retry_no = retry_no;
    }

    public String getMarks() {
        return marks;
    }

    public void setMarks(String marks) {
        this.marks = marks;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
