/*
 * Holds a salt string and an int named sjc, exposed through plain getters and setters rather than
 * public fields.
 */
package com.quarilor.core.entity;

public class EncryptionEntity {
    String salt;
    int sjc;

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public int getSjc() {
        return sjc;
    }

    public void setSjc(int sjc) {
        this.sjc = sjc;
    }
}
