/*
 * Computes MD5 fingerprints for files and directory trees and returns them as fastjson objects.
 * getFileMd5 hashes a file's bytes whole, or hashes five 1 MiB samples when the file is larger
 * than a size threshold. buildLeafTree walks a directory recursively. Each file gets a sign from
 * its content hash and name, and each directory gets a sign from its children's signs and its own
 * name. buildTree runs that walk over several root paths and seals the combined signs with a
 * caller-supplied string.
 */
package com.gartalia.common;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 文件摘要算法
 */
public class FileDigest {


    /**
     * 计算文件的MD5序列（超过阈值的文件只取五块样本计算）
     */
    public static String getFileMd5(String filePath, long fileSizeThreshold) throws Exception {
        String value = "";
        // Opened "r"; every mapping is read-only.
        RandomAccessFile file = new RandomAccessFile(filePath, "r");
        long fileSize = file.length();
        // Sample block size, 1 MiB.
        long fileSignLength = 1048576;

        if (fileSize > fileSizeThreshold) {
            // Five slots are filled in the order first, last, middle, quarter and three-quarter;
            // that slot order decides the hash. For example, a 10 MiB file is sampled at offsets
            // 0, 9437184, 5242880, 2621440 and 7864320.
            byte[] placemd5Bytes = new byte[(int) fileSignLength * 5];

            //第一块
            MappedByteBuffer buffer = file.getChannel().map(FileChannel.MapMode.READ_ONLY, 0,
                    fileSignLength);
            buffer.get(placemd5Bytes, 0, (int) fileSignLength);

            //最后一块
            buffer = file.getChannel().map(FileChannel.MapMode.READ_ONLY, fileSize - fileSignLength, fileSignLength);
            buffer.get(placemd5Bytes, (int) fileSignLength, (int) fileSignLength);

            //中间一块
            buffer = file.getChannel().map(FileChannel.MapMode.READ_ONLY, fileSize / 2, Math.min(fileSignLength, fileSize - fileSize / 2));
            buffer.get(placemd5Bytes, (int) fileSignLength * 2, buffer.remaining());

            //四分之一处一块
            buffer = file.getChannel().map(FileChannel.MapMode.READ_ONLY, fileSize / 4, Math.min(fileSignLength, fileSize - fileSize / 4));
            buffer.get(placemd5Bytes, (int) fileSignLength * 3, buffer.remaining());

            //四分之三处一块
            buffer = file.getChannel().map(FileChannel.MapMode.READ_ONLY, (fileSize / 4) * 3, Math.min(fileSignLength, fileSize - (fileSize / 4) * 3));
            buffer.get(placemd5Bytes, (int) fileSignLength * 4, buffer.remaining());
            file.close();
            value = DigestUtils.md5Hex(placemd5Bytes);
        } else {
            // Files at or under the threshold are hashed whole; a zero-length file hashes an empty
            // array.
            byte[] fileBytes = new byte[(int) fileSize];
            MappedByteBuffer buffer = file.getChannel().map(FileChannel.MapMode.READ_ONLY, 0,
                    fileSize);
            buffer.get(fileBytes, 0, (int) fileSize);
            file.close();
            value = DigestUtils.md5Hex(fileBytes);
        }
        return value;

    }

    public static JSONObject buildTree(int appId, String verisign, List<String> paths, long fileSizeThreshold) throws Exception {

        JSONObject result = new JSONObject();
        result.put("appId", appId);
        result.put("type", 1);
        JSONArray returnVal = new JSONArray();
        result.put("leaves", returnVal);
        // Root signs are concatenated in the order of paths, so reordering paths changes the final
        // sign.
        StringBuilder sb = new StringBuilder();
        for (String path : paths) {

            JSONObject root = new JSONObject();
            // A path that does not exist returns an empty sign, and its empty object is still
            // added to leaves.
            sb.append(buildLeafTree(path, root, fileSizeThreshold));
            returnVal.add(root);

        }
        sb.append(verisign);
        String sign = DigestUtils.md5Hex(sb.toString());
        result.put("sign", sign);
        return result;

    }


    public static String buildLeafTree(String str, JSONObject result, long fileSizeThreshold) throws Exception {

        String sig = "";
        File dir = new File(str);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            // listFiles returns null for a plain file or on an I/O error, so an existing plain
            // file yields a node with no leaves.
            if (files == null) {
                files = new File[0];
            }
            JSONArray leaves = new JSONArray();
            result.put("leaves", leaves);
            result.put("name", dir.getName());
            result.put("path", str);
            result.put("type", dir.isDirectory() ? 1 : 0);
            StringBuilder sb = new StringBuilder();
            for (File file : files) {

                // Hidden entries are skipped and add nothing to any sign.
                if (file.isHidden()) {
                    continue;
                }
                JSONObject leaf = new JSONObject();
                leaf.put("name", file.getName());
                leaf.put("type", file.isDirectory() ? 1 : 0);
                // For a file, path holds the containing directory, not the file itself.
                leaf.put("path", file.isDirectory() ? file.getAbsoluteFile() : file.getParentFile().getAbsoluteFile());
                if (!file.isDirectory()) {
                    String fileSign = getFileMd5(file.getAbsolutePath(), fileSizeThreshold);
                    leaf.put("fileSign", fileSign);
                    // Mixing in the name makes identical content under different names sign
                    // differently.
                    String conSign = DigestUtils.md5Hex(fileSign + file.getName());
                    leaf.put("sign", conSign);
                    sb.append(conSign);
                } else {

                    // The recursive call fills leaf with the subdirectory's subtree and returns
                    // its sign.
                    String sign = buildLeafTree(file.getAbsolutePath(), leaf, fileSizeThreshold);
                    sb.append(sign);
                    leaf.put("sign", sign);


                }
                leaves.add(leaf);
            }
            // filesign covers only the child signs, while sign also appends this directory's name.
            // For example, children s1 and s2 in directory a give filesign md5(s1s2) and sign
            // md5(s1s2a). Both follow the order listFiles returns.
            String fileSign = sb.toString();
            result.put("filesign", DigestUtils.md5Hex(fileSign));
            sb.append(dir.getName());
            sig = DigestUtils.md5Hex(sb.toString());
            result.put("sign", sig);
        }
        return sig;
    }

}
