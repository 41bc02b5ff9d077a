/*
 * Static helpers for AES work: hex encoding and decoding of byte arrays, key padding, string
 * encryption and decryption that exchange hex text, and streamed file encryption and decryption.
 * String methods build a key from the raw key bytes, while file methods pad the key through
 * getSecretKey and set up the cipher in initFileAESCipher with a block-sized IV. Every failing
 * crypto path prints or swallows the exception and returns a fallback value or null rather than
 * throwing.
 */
package com.qihoo.news.zt.base.u;

import app.core.StringDecrypter;
import app.core.StringHelper;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 提供一套AES算法相关编解码方法的工具类.
 */
public class AESCoder {
    
    /** AESCoder的默认密钥长度 */
    public static final int SECRET_KEY_LENGTH = 16;
    
    /**
     * 字节数组转十六进制字符串(HEX编码)
     * 
     * @param bytes 字节数组
     * @return 该字节数组的十六进制字符串表示形式
     */
    public static String bytesToHex2(final byte[] bytes) {
        // Each byte becomes exactly two lowercase hex digits, e.g. {0x0A, 0xFF} gives "0aff".
        StringBuilder md5str = new StringBuilder();
        // 把数组每一字节换成16进制连成字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns a negative byte such as -1 into 255, so toHexString yields "ff"
            // instead of "ffffffff".
            digital = bytes[i] & 0xFF;
            // Values below 16 produce one digit, so a leading '0' keeps the width at two: 10 gives
            // "0a".
            if (digital < 16) {
                md5str.append('0');
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString();
    }
    
    /**
     * 将16进制字符串(HEX编码)转为字节数组
     * 
     * @param hexstr 16进制字符串
     * @return 该十六进制字符串的字节数组表示
     */
    public static byte[] parseHexStr2Byte(final String hexstr) {
        // An empty string returns null; a null string throws from length().
        if (hexstr.length() < 1) {
            return null;
        }
        // Integer division drops an odd trailing character: "abc" gives one byte 0xab. A non-hex
        // character throws NumberFormatException.
        byte[] result = new byte[hexstr.length() / 2];
        for (int i = 0; i < hexstr.length() / 2; i++) {
            int high = Integer.parseInt(hexstr.substring(i * 2, i * 2 + 1), 16);
            int low = Integer.parseInt(hexstr.substring(i * 2 + 1, i * 2 + 2), 16);
            // high*16+low lies in 0..255; the cast wraps values above 127, so "ff" becomes 255 and
            // then -1.
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }
    
    /**
     * 将密钥转为指定长度
     * 
     * @param key 原密钥
     * @param len 要求密钥长度
     * @param addition 长度不足时追加的填充串
     * @return 转为指定长度的新密钥
     */
    public static String toMakeKey(String key, final int len, final String addition) {
        
        // Only pads: a key at or above len is returned unchanged, not truncated. addition is
        // appended len-strLen times, so the result has length len only when addition is one
        // character; e.g. "abc" with len 16 gets 13 appends.
        int strLen = key.length();
        if (strLen < len) {
            StringBuilder builder = StringHelper.newBuilder(key);
            
            for (int i = 0; i < len - strLen; i++) {
                builder.append(addition);
            }
            
            key = builder.toString();
        }
        return key;
    }
    
    /**
     * 对密钥进行前置处理，生成SecretKeySpec对象供后续加密解密运算时使用.
     * 
     * @param secretKey 密钥
     * @return SecretKeySpec
     */
    public static SecretKeySpec getSecretKey(String secretKey) {
        
        String temp = toMakeKey(secretKey, SECRET_KEY_LENGTH, StringDecrypter.decode(""));
        // getBytes uses the platform default charset, so the key byte length equals the padded
        // string length only when every character encodes to one byte.
        return new SecretKeySpec(temp.getBytes(), StringDecrypter.decode(""));
    }
    
    /**
     * A failure while closing is printed and swallowed, never rethrown.
     */
    public static void closeStream(final Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 把16进制字符串转换成字符串
     * 
     * @param hexString 16进制字符串
     */
    public static String hexStringToString(final String hexString) {
        // null, or a string equal to a decoded constant, returns null before any parsing.
        if (null == hexString || hexString.equals(StringDecrypter.decode(""))) {
            return null;
        }
        // One decoded substring is removed throughout before the digits are paired.
        String ret = hexString.replace(StringDecrypter.decode(""), StringDecrypter.decode(""));
        byte[] baKeyword = new byte[ret.length() / 2];
        for (int i = 0; i < baKeyword.length; i++) {
            try {
                // A pair that fails to parse is logged and leaves that byte 0; an odd final
                // character is dropped by the halved length.
                baKeyword[i] = (byte) (0xff & Integer.parseInt(ret.substring(i * 2, i * 2 + 2), 16));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // If the charset is rejected, ret keeps the stripped hex text instead of decoded text.
            ret = new String(baKeyword, StringDecrypter.decode(""));
            new String();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * 加密
     *
     * @param content 需要加密的字符串
     * @param key     密钥
     * @return 返回经过加密之后的字符串
     */
    public static String encrypt(final String content, final String key) {
        String ret;
        try {
            // The raw key bytes are used without padding, so the key byte length must be one the
            // cipher accepts or init throws and the fallback string is returned.
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), StringDecrypter.decode(""));
            Cipher cipher = Cipher.getInstance(StringDecrypter.decode(""));
            byte[] byteContent = content.getBytes();
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);// 初始化
            byte[] result = cipher.doFinal(byteContent);
            // The ciphertext is returned as hex, which is the form decrypt expects.
            ret = bytesToHex2(result);
        } catch (Exception e) {
            e.printStackTrace();
            ret = StringDecrypter.decode("");
        }
        return ret;
    }
    
    /**
     * 解密
     * 
     * @param content 需要解密的十六进制字符串
     * @param key     密钥
     * @return 返回经过解密之后的数据的十六进制字符串
     */
    public static String decrypt(final String content, final String key) {
        String ret;
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), StringDecrypter.decode(""));
            Cipher cipher = Cipher.getInstance(StringDecrypter.decode(""));
            // Malformed or empty hex makes this or doFinal fail, and the catch returns the
            // fallback string.
            byte[] byteRet = parseHexStr2Byte(content);
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] result = cipher.doFinal(byteRet);
            // The plaintext bytes come back hex-encoded rather than as text, so callers convert
            // them themselves.
            ret = bytesToHex2(result);
        } catch (Exception e) {
            e.printStackTrace();
            ret = StringDecrypter.decode("");
        }
        return ret;
        
    }
    
    /**
     * 对给定的指定的文件做AES加密算法的加密操作.
     * 
     * @param oldFile 原文件
     * @param newDir 新建文件目录
     * @param newFile 新建文件名称
     * @param secretKey 文件密钥
     * @return 加密后的新文件，如异常，返回null
     */
    public static File encryptFile(final File oldFile, final String newDir, final String newFile, final String secretKey) {
        try {
            
            // The output goes straight into newDir; unlike decryptFile, no parent directories are
            // created here.
            File file = new File(newDir, newFile);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            final Cipher cipher = initFileAESCipher(secretKey, Cipher.ENCRYPT_MODE);
            CipherInputStream cipherInputStream = new CipherInputStream(new FileInputStream(oldFile), cipher);
            
            int size = 2048;
            byte[] bet = new byte[size];
            
            int count;
            // Encryption happens on read through CipherInputStream in 2048-byte chunks; the padded
            // final block appears when the source reaches end of stream.
            while ((count = cipherInputStream.read(bet)) != -1) {
                fileOutputStream.write(bet, 0, count);
                fileOutputStream.flush();
            }
            cipherInputStream.close();
            
            closeStream(fileOutputStream);
            
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * 对给定的加密文件，作AES解密算法的解密操作。
     * 
     * @param oldFile 原加密文件
     * @param newFile 新建明文文件
     * @param secretKey 文件密钥
     * @return 解密后的明文文件，如异常，返回null
     */
    public static File decryptFile(final File oldFile, final File newFile, final String secretKey) {
        try {
            // A missing source file is logged and gives null.
            return decryptFile(new FileInputStream(oldFile), newFile, secretKey);
        } catch (final FileNotFoundException exc) {
            exc.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * 对给定的加密流，作AES解密算法的解密操作。
     * 
     * @param inputStream 需要解密的InputStream
     * @param outfile 解密之后的文件，明文
     * @param secretKey 文件密钥
     * @return 解密后的明文文件，如异常，返回null
     */
    public static File decryptFile(final InputStream inputStream, final File outfile, final String secretKey) {
        try {
            if (!outfile.getParentFile().exists()) {
                outfile.getParentFile().mkdirs();
            }
            // Any existing output is removed first so stale bytes cannot remain past the new
            // content.
            outfile.delete();
            Cipher cipher = initFileAESCipher(secretKey, Cipher.DECRYPT_MODE);
            CipherOutputStream cipherOutputStream = new CipherOutputStream(new FileOutputStream(outfile), cipher);
            int size = 2048;
            byte[] bet = new byte[size];
            int count = 0;
            // A read of 0 writes nothing and loops; only -1 ends the copy.
            while ((count = inputStream.read(bet)) >= 0) {
                cipherOutputStream.write(bet, 0, count);
                cipherOutputStream.flush();
            }
            
            // Closing the CipherOutputStream finishes the cipher and writes the last padded block;
            // without it the output would lack its final bytes.
            cipherOutputStream.close();
            closeStream(inputStream);
            
            return outfile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * 初始化文件加解密用的AES算法Cipher。
     * 
     * @param secretKey 密钥
     * @param model Cipher.ENCRYPT_MODE或Cipher.DECRYPT_MODE
     * @return 初始化后的Cipher，如异常，返回null
     */
    public static Cipher initFileAESCipher(final String secretKey, final int model) {
        try {
            SecretKeySpec key = getSecretKey(secretKey);
            //创建密码器
            Cipher cipher = Cipher.getInstance(StringDecrypter.decode(""));
            // 全零，长度为一个分组
            byte[] bytes = new byte[cipher.getBlockSize()];
            // 初始化向量
            IvParameterSpec ivParameterSpec = new IvParameterSpec(bytes);
            // Same key derivation and IV on every call, so decryptFile reverses encryptFile when
            // both receive the same secretKey.
            cipher.init(model, key, ivParameterSpec);
            return cipher;
        } catch (Exception e) {
            // Any failure returns null without logging, which callers see as a later exception.
            return null;
        }
    }
}
