/*
 * Pairs a ciphered signature with its deciphered form; YoutubeExtractor maps one to the other, and
 * a null deciphered value drops that format.
 */
package com.mivevik.trumptube.youtube;

public class DecipherResult {

    private String encrypted;

    private String deciphered;

    public String getEncrypted() {
        return encrypted;
    }

    public void setEncrypted(String encrypted) {
        this.encrypted = encrypted;
    }

    public String getDeciphered() {
        return deciphered;
    }

    public void setDeciphered(String deciphered) {
        this.deciphered = deciphered;
    }
}
