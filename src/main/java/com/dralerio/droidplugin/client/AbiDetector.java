/*
 * Works out the process's native ABI once by reading an ELF header and mapping its machine field
 * to an ABI name. findLibcPath scans /proc/self/maps for the mapped system libc, or else falls
 * back to the process's own executable. readElfHeader reads the first 52 bytes of that file and
 * ElfHeader parses them. initAbi caches the result in sAbi and sIs64Bit under the class lock, and
 * uses Build.CPU_ABI when reading fails or the machine is not listed.
 */
package com.dralerio.droidplugin.client;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AbiDetector {

    /**
     * Null until initAbi first runs; after that it is returned as is by every later call.
     */
    public static String sAbi;
    public static boolean sIs64Bit;

    public static String getAbi() {
        initAbi();
        return sAbi;
    }

    public static boolean supports64Bit() {
        return Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    public static boolean isOreoOrAbove() {
        // True on API 26 and up, and also on an API 25 build whose release string is "O".
        return (Build.VERSION.SDK_INT == 25 && TextUtils.equals(Build.VERSION.RELEASE, "O")) || (Build.VERSION.SDK_INT >= 26);
    }

    public static String initAbi() {
        synchronized (AbiDetector.class) {
            if (sAbi == null) {
                try {
                    ElfHeader header = readElfHeader();
                    // ELF class 2 marks a 64-bit file; sIs64Bit stays false otherwise, including
                    // on both fallback paths.
                    if (header.mEiClass == 2) {
                        sIs64Bit = true;
                    }
                    switch (header.mMachine) {
                        case 0x03:
                            sAbi = "x86";
                            break;
                        case 0x28:
                            sAbi = "armeabi";
                            break;
                        case 0xB7:
                            sAbi = "arm64-v8a";
                            break;
                        case 0x3E:
                            sAbi = "x86_64";
                            break;
                        case 0x08:
                            sAbi = "mips";
                            break;
                        // Any machine value not listed above uses the platform's reported ABI, so
                        // sAbi is assigned on every path through this block.
                        default:
                            sAbi = Build.CPU_ABI;
                            break;
                    }
                } catch (IOException e) {
                    sAbi = Build.CPU_ABI;
                }
            }
        }
        return sAbi;
    }


    public static class ElfHeader {
        public byte mEiClass;
        public byte mEiData;
        public short mEType;
        public short mMachine;

        public ElfHeader(ByteBuffer buffer) throws IOException {
            // Fields are always read little-endian, whatever the EI_DATA byte says.
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            int eiMag = buffer.getInt();
            // The first four bytes must be the ELF magic, which forms this int when read
            // little-endian.
            if (eiMag != 0x464c457f) {
                throw new IOException("Not Elf File");
            }
            mEiClass = buffer.get();
            mEiData = buffer.get();
            // Skips the rest of the 16-byte e_ident (offsets 6 to 15), so e_type is read at offset
            // 16 and e_machine at offset 18.
            buffer.position(buffer.position() + 10);
            mEType = buffer.getShort();
            mMachine = buffer.getShort();
        }
    }


    public static ElfHeader readElfHeader() throws IOException {
        String filePath = findLibcPath();
        FileInputStream fileInputStream = new FileInputStream(filePath);
        // 52 bytes is the size of a 32-bit ELF header; only the first 20 are parsed, so 64-bit
        // files pass as well.
        byte[] buffer = new byte[52];
        int len = fileInputStream.read(buffer);
        if (len != buffer.length) {
            throw new IOException("File too short");
        }
        fileInputStream.close();
        return new ElfHeader(ByteBuffer.wrap(buffer));
    }

    public static String findLibcPath() throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader("/proc/self/maps"));
        try {
            while (true) {
                String line = reader.readLine();
                if (line != null) {
                    // The first maps line naming libc in either system library directory wins.
                    if (line.contains("/system/lib/libc.so") || line.contains("/system/lib64/libc.so")) {
                        reader.close();
                        // the path is the last column of the maps line
                        return line.substring(line.indexOf('/'));
                    }
                } else {
                    reader.close();
                    // No libc mapping was found, so the executable is read instead, as after any
                    // read error below.
                    return "/proc/self/exe";
                }
            }
        } catch (Throwable th) {
            reader.close();
            return "/proc/self/exe";
        }
    }
}
