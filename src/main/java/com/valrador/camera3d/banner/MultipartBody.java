package com.valrador.camera3d.banner;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

import java.io.File;

/**
 * The multipart/form-data body of an UploadRequest; its content type carries the boundary.
 */
public class MultipartBody extends MultipartEntity {

	public void addFilePart(String name, File file) {
		// FileBody reads the file only when the body is written, so the file must still exist
		// then.
		addPart(name, new FileBody(file));
	}
}
