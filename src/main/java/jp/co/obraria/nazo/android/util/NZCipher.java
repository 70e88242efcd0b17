/*
 * Encryption helpers built on javax.crypto. getCipher makes an AES cipher from the bytes of
 * KEY_STRING. getRASCipher makes an RSA cipher with PKCS1 padding from the BC provider. Its key
 * pair is read from the app-private file "keypair", decrypted through the AES cipher, or it is
 * generated and saved when reading fails. blockCipher runs byte arrays through that RSA cipher in
 * chunks. The static key fields are shared state that loading, saving and cipher creation
 * overwrite.
 */
package jp.co.obraria.nazo.android.util;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every helper is static; the constructor only passes its arguments to Cipher.
 */
public class NZCipher extends Cipher {

    static final String ALGORITHM = "AES";
    static final String KEY_STRING = "YOUR_32_BYTE_AES_KEY_PLACEHOLDER";
    
    static KeyPair testKeyPair = null;
    /**
     * publicKey2 is set when an encrypting RSA cipher is made. privateKey is set by decrypting
     * ciphers and by loading. publicKey is set by both saving and loading.
     */
    static RSAPublicKey publicKey2 = null;
    static RSAPrivateKey privateKey = null;
    static RSAPublicKey publicKey = null;
    
    public NZCipher(CipherSpi cipherSpi, Provider provider,
            String transformation) {
        super(cipherSpi, provider, transformation);
    }
    
    /**
     * Logs the algorithm, format and hex-encoded bytes of the private key, then the public key.
     */
    private static void printKeyPair(KeyPair keypair) {
        RSAPrivateKey privatekey = (RSAPrivateKey) keypair.getPrivate();
        RSAPublicKey publickey = (RSAPublicKey) keypair.getPublic();
        Key[] keys = {privatekey, publickey};
        for(Key key : keys) {
            String algo = key.getAlgorithm();
            String format = key.getFormat();
            byte[] bin = key.getEncoded();
            String encoded = toHexString(bin);
            String str = "algo="+algo+"/format="+format+"/key="+encoded;
            Utils.debugLog(str);
        }
    }

    /**
     * Generates a 1024-bit RSA pair with the BC provider. On any exception it logs the error and
     * returns null.
     */
    private static KeyPair getRSAKeyPair() {
        KeyPair keypair = null;
        try {
            KeyPairGenerator kengen = KeyPairGenerator.getInstance("RSA","BC");
            kengen.initialize(1024);
            keypair = kengen.generateKeyPair();
        } catch (Exception e) {
            Utils.debugLog("暗号化キー作成失敗　"+e.toString());
        }
        return keypair;
    }
    
    /**
     * ENCRYPT_MODE uses the public key and any other mode uses the private key. If getInstance or
     * init fails, null is returned.
     */
    public static Cipher getRASCipher(int opmode, Context context) {
        Cipher cipher = null;
        KeyPair keypair = getRSAKeyPairFromFile("keypair",context);
        if (keypair == null) {
            keypair = getRSAKeyPair();
            String name = "public.key";
            // A new pair is saved through the base game activity's context, not through the
            // context that was passed in. The public parts go to "public.key" and the full pair
            // goes to "keypair", the file read above.
            saveKeyPairToFile(keypair, name, "keypair", Utils.getBaseGameActivity());
        }

        try {
            cipher = Cipher.getInstance("RSA/None/PKCS1Padding","BC");
            if (opmode == Cipher.ENCRYPT_MODE) {
                publicKey2 = (RSAPublicKey) keypair.getPublic();
                cipher.init(opmode, publicKey2);
            }else{
                privateKey = (RSAPrivateKey) keypair.getPrivate();
                cipher.init(opmode, privateKey);
            }
        } catch (Exception e) {
            Utils.debugLog("RSACipher取得失敗　"+e.toString());
        }
        return cipher;
    }
    
    /**
     * The two writes have separate try blocks, so a failure on the public key file still lets the
     * encrypted key pair file be written.
     */
    public static void saveKeyPairToFile(KeyPair keypair, String publickeyPath, String privatekeyPath, Context context) {
        publicKey = (RSAPublicKey) keypair.getPublic();
        byte[] byteModules = publicKey.getModulus().toByteArray();
        byte[] bytePublicExponent = publicKey.getPublicExponent().toByteArray();
        try {
            FileOutputStream fos = context.openFileOutput(publickeyPath, Context.MODE_PRIVATE);
            DataOutputStream dos = new DataOutputStream(fos);
            // Each value is written as a 4-byte big-endian length followed by its bytes.
            // BigInteger.toByteArray adds a sign byte when the top bit is set, so a 1024-bit
            // modulus is written as 129 bytes.
            dos.writeInt(byteModules.length);
            dos.write(byteModules);
            dos.writeInt(bytePublicExponent.length);
            dos.write(bytePublicExponent);
            dos.close();
        } catch (Exception e1) {
            Utils.debugLog("パブリックキー書き込みエラー　"+e1.toString());
        }
        try {
            FileOutputStream fos = context.openFileOutput(privatekeyPath, Context.MODE_PRIVATE);
            CipherOutputStream cos = new CipherOutputStream(fos, getCipher(Cipher.ENCRYPT_MODE));
            ObjectOutputStream oos = new java.io.ObjectOutputStream(cos);
            oos.writeObject(keypair);
            // Closing the chain closes the CipherOutputStream, which writes the final padded AES
            // block. Without it the file could not be decrypted.
            oos.close();
        } catch (Exception e) {
            Utils.debugLog("キーのファイル出力失敗　"+e.toString());
        }
    }

    //fileからキーを取得
    public static KeyPair getRSAKeyPairFromFile(String privatekeyPath, Context context) {
        // Any failure, such as a missing file, a failed decryption or a cast error, returns null,
        // and getRASCipher then makes a new pair. The key fields change only on success.
        KeyPair keypair;
        try {
            FileInputStream fis = context.openFileInput(privatekeyPath);
            CipherInputStream cis = new CipherInputStream(fis,getCipher(Cipher.DECRYPT_MODE));
            ObjectInputStream ois = new java.io.ObjectInputStream(cis);
            keypair = (KeyPair) ois.readObject();

            ois.close();
        } catch (Exception e) {
            Utils.debugLog("ファイルからキーペアの取得失敗　"+e.toString());
            return null;
        }
        publicKey = (RSAPublicKey) keypair.getPublic();
        privateKey = (RSAPrivateKey) keypair.getPrivate();
        return keypair;
    }

    public static Cipher getCipher(int opmode) {
        Cipher cipher = null;
        try {
            // getBytes uses the platform's default charset, and the AES key size follows the byte
            // count (16, 24 or 32). The "AES" transformation uses the provider's default mode and
            // padding.
            SecretKey key = new SecretKeySpec(KEY_STRING.getBytes(), ALGORITHM);
            cipher = Cipher.getInstance(ALGORITHM); // 暗号／復号化に使用するアルゴリズムを指定
            cipher.init(opmode, key); // Cipherを指定モードで初期化。（鍵を設定）
        } catch (Exception e) {
            Utils.debugLog("Cipher取得失敗 "+e.toString());
        }
        return cipher;
    }
    
    /**
     * Each byte becomes two uppercase hex digits, with negative bytes shown as unsigned. For
     * example, {0x0A, (byte)0xFF} gives "0AFF".
     */
    public static String toHexString(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte d : data) {
            buf.append(String.format("%02X", d));    
        }
        return buf.toString();
    }
    
    public static byte[] blockCipher(byte[] bytes, int mode) throws IllegalBlockSizeException, BadPaddingException{
        Cipher cipher = getRASCipher(mode, Utils.getBaseGameActivity());
        byte[] scrambled;
        byte[] toReturn = new byte[0];
        // Input is cut into chunks of 100 bytes when encrypting and 128 bytes when decrypting.
        // Each chunk gets its own doFinal, and the results are joined in order. For example,
        // encrypting 250 bytes uses chunks of 100, 100 and 50, which give three RSA blocks. Empty
        // input still runs one doFinal on a zero-length buffer.
        int length = mode==Cipher.ENCRYPT_MODE ? 100 : 128;
        byte[] buffer = new byte[Math.min(length, bytes.length)];
        
        for (int i=0; i< bytes.length; i++){
            // A chunk is finished at each multiple of length, before byte i is copied, so the full
            // buffer is processed and a new one is started.
            if ((i > 0) && (i % length == 0)){
                scrambled = cipher.doFinal(buffer);
                toReturn = append(toReturn,scrambled);
                int newlength = length;
                // もし最後の一塊が規定の長さに満たない場合、
                // バッファの長さは溢れる寸前の長さにする。
                if (i+length > bytes.length) {
                    newlength = bytes.length - i;
                }
                buffer = new byte[newlength];
            }
            // i%length is the offset of byte i inside the current chunk.
            buffer[i%length] = bytes[i];
        }
        // This processes the last chunk, which the loop never finishes because no multiple of
        // length follows it.
        scrambled = cipher.doFinal(buffer);
        toReturn = append(toReturn,scrambled);
        return toReturn;
    }
    
    /**
     * Returns a new array holding prefix followed by suffix; neither input is changed.
     */
    private static byte[] append(byte[] prefix, byte[] suffix){
        byte[] toReturn = new byte[prefix.length + suffix.length];
        for (int i=0; i< prefix.length; i++){
            toReturn[i] = prefix[i];
        }
        for (int i=0; i< suffix.length; i++){
            toReturn[i+prefix.length] = suffix[i];
        }
        return toReturn;
    }
    
    /**
     * Reads one byte at a time until -1. After an IOException it returns the bytes read so far.
     * The input stream is not closed here.
     */
    public static byte[] getBytes(InputStream is) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        OutputStream os = new BufferedOutputStream(b);
        int c;
        try {
            while ((c = is.read()) != -1) {
                os.write(c);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (os!= null) {
                    os.flush();
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return b.toByteArray();
    }
}
