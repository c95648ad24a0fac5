/*
 * Turns ciphered signatures into usable ones, given the URL of the player script.
 */
package com.mivevik.trumptube.youtube;

import java.util.List;

public interface Decipherer {

    List<DecipherResult> decipher(String jsUrl, List<String> encryptedSignatures);
}
