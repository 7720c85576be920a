package com.obnelor.talklive.easylive.util.codec;

import com.obnelor.graffitiview.roomcommand.Encryptor;

/**
 * Decrypts the room commands: the whiteboard's Encryptor (Base64 of AES, ECB, PKCS5 padding,
 * under the first 16 bytes of the key's SHA-256).
 */
public class KeyedCipher extends Encryptor {
}
