/*
 * Builds an MD5 signature tree over directory contents. buildSignedManifest calls
 * fillDirectoryNode once per root path; that method recurses into subdirectories and calls
 * fileDigest for each file. Each file gets a content digest, each entry gets a sign made from its
 * children's signs plus its name, and the manifest sign hashes all root signs followed by the
 * signing key. Signs travel bottom-up as returned strings, so a change to any file's content or
 * name changes every sign above it. Files larger than maxFileSize are digested from five 1 MiB
 * samples rather than in full.
 */
package com.valrador.camera3d.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;

public class FileSigner {

    /**
     * Returns the hex MD5 of the whole file when its size is at most maxFileSize, otherwise the
     * MD5 of a 5 MiB buffer built from sampled regions.
     */
    public static String fileDigest(String filePath, long maxFileSize) throws Exception {
        String result = null;
        // The file is opened read-only, so hashing never changes it.
        RandomAccessFile file = new RandomAccessFile(filePath, "r");
        long size = file.length();
        if (size <= maxFileSize) {
            // The cast to int keeps the length only while maxFileSize stays below
            // Integer.MAX_VALUE.
            byte[] byteArray = new byte[(int) size];
            MappedByteBuffer buffer = file.getChannel().map(
                    FileChannel.MapMode.READ_ONLY, 0, byteArray.length);
            buffer.get(byteArray, 0, byteArray.length);
            file.close();
            result = org.apache.commons.codec.digest.DigestUtils.md5Hex(byteArray);
        } else {
            // Large files are sampled: head, tail, middle, first quarter and third quarter
            byte[] byteArray = new byte[5 * 1024 * 1024];
            int bufferSize = 1024 * 1024;
            FileChannel channel = file.getChannel();
            MappedByteBuffer buffer1 = channel.map(FileChannel.MapMode.READ_ONLY, 0, 1024 * 1024);
            buffer1.get(byteArray, 0, bufferSize);
            // The tail sample starts at size - 1 MiB, so this branch needs a file of at least 1
            // MiB, which holds when maxFileSize is at least that.
            MappedByteBuffer buffer2 = channel.map(FileChannel.MapMode.READ_ONLY, size - 1024 * 1024, 1024 * 1024);
            buffer2.get(byteArray, 1024 * 1024, bufferSize);
            // The middle and quarter samples are capped so they never run past the end of the
            // file; a short sample leaves the rest of its slot as zeros, and those zeros are
            // hashed too.
            MappedByteBuffer buffer3 = channel.map(FileChannel.MapMode.READ_ONLY, size / 2, Math.min(bufferSize, size - size / 2));
            buffer3.get(byteArray, 2 * 1024 * 1024, buffer3.remaining());
            MappedByteBuffer buffer4 = channel.map(FileChannel.MapMode.READ_ONLY, size / 4, Math.min(bufferSize, size - size / 4));
            buffer4.get(byteArray, 3 * 1024 * 1024, buffer4.remaining());
            MappedByteBuffer buffer5 = channel.map(FileChannel.MapMode.READ_ONLY, size / 4 * 3, Math.min(bufferSize, size - size / 4 * 3));
            buffer5.get(byteArray, 4 * 1024 * 1024, buffer5.remaining());
            file.close();
            result = org.apache.commons.codec.digest.DigestUtils.md5Hex(byteArray);
        }
        return result;
    }

    /**
     * The order of paths sets the order of the root signs, so reordering the list changes the
     * final sign. A path that does not exist adds an empty string to the sign and an empty object
     * to the leaves.
     */
    public static JSONObject buildSignedManifest(int appId, String signKey, List<String> paths, long maxFileSize) throws Exception {
        JSONObject manifest = new JSONObject();
        manifest.put("appId", appId);
        manifest.put("type", 1);
        JSONArray leaves = new JSONArray();
        manifest.put("leaves", leaves);
        StringBuilder signBuilder = new StringBuilder();
        for (String path : paths) {
            JSONObject mLeaf = new JSONObject();
            String dirSign = fillDirectoryNode(path, mLeaf, maxFileSize);
            signBuilder.append(dirSign);
            leaves.add(mLeaf);
        }
        // The key goes last, so sign = MD5(rootSign1 + rootSign2 + ... + signKey).
        signBuilder.append(signKey);
        String sign = org.apache.commons.codec.digest.DigestUtils.md5Hex(signBuilder.toString());
        manifest.put("sign", sign);
        return manifest;
    }

    /**
     * Fills root with name, path, type, leaves, filesign and sign for rootPath and returns that
     * sign. When the path does not exist, root is left untouched and the empty string is returned.
     */
    public static String fillDirectoryNode(String rootPath, JSONObject root, long maxFileSize) throws Exception {
        String result = "";
        File file = new File(rootPath);
        if (file.exists()) {
            // listFiles returns null for a plain file or an unreadable directory; such a root gets no leaves.
            File[] files = file.listFiles();
            if (files == null) {
                files = new File[0];
            }
            JSONArray leavesArray = new JSONArray();
            root.put("leaves", leavesArray);
            root.put("name", file.getName());
            root.put("path", rootPath);
            root.put("type", file.isDirectory() ? 1 : 0);
            StringBuilder dirBuilder = new StringBuilder();
            // listFiles gives no ordering guarantee and the entries are not sorted, so the
            // concatenated signs follow whatever order the file system returns.
            for (File leaf : files) {
                // Hidden entries are skipped entirely and affect no sign.
                if (leaf.isHidden()) {
                    continue;
                }
                JSONObject leafObject = new JSONObject();
                leafObject.put("name", leaf.getName());
                leafObject.put("type", leaf.isDirectory() ? 1 : 0);
                // A directory records its own absolute path, while a file records its parent
                // directory; both are stored as File objects.
                leafObject.put("path", leaf.isDirectory() ? leaf.getAbsoluteFile() : leaf.getParentFile().getAbsoluteFile());
                if (!leaf.isDirectory()) {
                    String fileSign = fileDigest(leaf.getAbsolutePath(), maxFileSize);
                    leafObject.put("fileSign", fileSign);
                    // A file's sign is MD5(content digest + name), so renaming a file changes its
                    // sign even when its bytes stay the same.
                    String leafSign = org.apache.commons.codec.digest.DigestUtils.md5Hex(fileSign + leaf.getName());
                    leafObject.put("sign", leafSign);
                    dirBuilder.append(leafSign);
                } else {
                    String leafSign = fillDirectoryNode(leaf.getAbsolutePath(), leafObject, maxFileSize);
                    dirBuilder.append(leafSign);
                    leafObject.put("sign", leafSign);
                }
                leavesArray.add(leafObject);
            }
            // filesign hashes only the children's signs, so an empty directory gets the MD5 of the
            // empty string. The returned sign also appends the directory's own name, so two
            // identical directories with different names sign differently.
            String fileSign = org.apache.commons.codec.digest.DigestUtils.md5Hex(dirBuilder.toString());
            root.put("filesign", fileSign);
            dirBuilder.append(file.getName());
            result = org.apache.commons.codec.digest.DigestUtils.md5Hex(dirBuilder.toString());
            root.put("sign", result);
        }
        return result;
    }
}
