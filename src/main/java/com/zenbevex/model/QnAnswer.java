package com.zenbevex.model;

import java.io.Serializable;

public class QnAnswer implements Serializable {
    private String qn = "";
    private String qn_type = "";
    private String qn_url = "";
    private String ans = "";
    private String ans_type = "";
    private String ans_url = "";

    public String getQn() {
        return qn;
    }

    public void setQn(String qn) {
        this.qn = qn;
    }

    public String getQn_type() {
        return qn_type;
    }

    public void setQn_type(String qn_type) {
        this.qn_type = qn_type;
    }

    public String getQn_url() {
        return qn_url;
    }

    public void setQn_url(String qn_url) {
        this.qn_url = qn_url;
    }

    public String getAns() {
        return ans;
    }

    public void setAns(String ans) {
        this.ans = ans;
    }

    public String getAns_type() {
        return ans_type;
    }

    public void setAns_type(String ans_type) {
        this.ans_type = ans_type;
    }

    public String getAns_url() {
        return ans_url;
    }

    public void setAns_url(String ans_url) {
        this.ans_url = ans_url;
    }
}
