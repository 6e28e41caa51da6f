package com.melredor.almaxapplication.model;

import java.io.Serializable;

/**
 * One client entry as stored in the database. nodeKeyParent (the user's email key) and nodeKey
 * (the entry's node name) are set when the entry is read, so it can be written back to the same
 * path; it travels to UpdateDataActivity as the Serializable "DATA" extra.
 */
public class NewEntry implements Serializable {

    /**
     * All ten values are kept as text as typed, amount included; nothing here parses or checks
     * them.
     */
    private String clientName;
    private String counterName;
    private String address;
    private String pinCode;
    private String mobile1;
    private String mobile2;
    private String email;
    private String amount;
    /**
     * createdAt is null on a freshly typed entry; stored data may hold one that does not parse as
     * a date.
     */
    private String createdAt;
    private String introducer;
    /**
     * nodeKey and nodeKeyParent are not constructor arguments and stay null until their setters
     * run.
     */
    private String nodeKey;
    private String nodeKeyParent;

    /**
     * Ten positional strings: swapping two still compiles, so keep this order, with introducer
     * last, at every call.
     */
    public NewEntry(String clientName,
                    String counterName,
                    String address,
                    String pinCode,
                    String mobile1,
                    String mobile2,
                    String email,
                    String amount,
                    String createdAt,
                    String introducer) {
        this.clientName = clientName;
        this.counterName = counterName;
        this.address = address;
        this.pinCode = pinCode;
        this.mobile1 = mobile1;
        this.mobile2 = mobile2;
        this.email = email;
        this.amount = amount;
        this.createdAt = createdAt;
        this.introducer = introducer;
    }

    public String getClientName() {
        return clientName;
    }

    public String getCounterName() {
        return counterName;
    }

    public String getAddress() {
        return address;
    }

    public String getPinCode() {
        return pinCode;
    }

    public String getMobile1() {
        return mobile1;
    }

    public String getMobile2() {
        return mobile2;
    }

    public String getEmail() {
        return email;
    }

    public String getAmount() {
        return amount;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getIntroducer() {
        return introducer;
    }

    public String getNodeKey() {
        return nodeKey;
    }

    public String getNodeKeyParent() {
        return nodeKeyParent;
    }

    /**
     * Only the two keys can change after construction; every other value is fixed here.
     */
    public void setNodeKey(String nodeKey) {
        this.nodeKey = nodeKey;
    }

    public void setNodeKeyParent(String nodeKeyParent) {
        this.nodeKeyParent = nodeKeyParent;
    }
}
