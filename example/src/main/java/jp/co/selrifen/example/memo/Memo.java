/*
 * Persistent memo record with a Long id, an owner name and text as bean properties. toString
 * renders "owner: text", which the memo tests match, for example "ejbbob: from ejb".
 */
package jp.co.selrifen.example.memo;

import java.io.Serializable;

/**
 * メモ (Memo.hbm.xml)
 */
public class Memo implements Serializable {

    private Long id;

    private String owner;

    private String text;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String toString() {
        return owner + ": " + text;
    }
}
