/*
 * HTTP contract under /file/upload for storing files. It offers a multipart upload with or without
 * an UploadFileVo, and saveFile, which creates a record from an already stored file or from
 * uploaded chunks.
 */
package com.lc.ibps.file.server.api;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;
import com.lc.ibps.file.server.model.UploadFileVo;

/**
 * 上传接口
 */
@RequestMapping("/file/upload")
@ResponseBody
public interface IUploadMgrService {

	/**
	 * Tests send chunk fields (fileMd5, chunk, chunkSize) to this path as plain form fields, or
	 * inside an uploadFileVo JSON form field. Either way they expect the part to be stored as that
	 * chunk of the MD5's upload.
	 */
	@PostMapping("/uploadFile")
	APIResult<AttachmentPo> uploadFile(@RequestPart("file") MultipartFile file);

	@PostMapping("/uploadFileVo")
	APIResult<AttachmentPo> uploadFile(@RequestPart("file") MultipartFile file, @RequestParam("uploadFileVo") UploadFileVo uploadFileVo);

	/**
	 * Tests expect fileExists true to add a new record on the stored file's path, and false to
	 * join the uploaded chunks. An unknown MD5 gives state 6010000. fileName is split into name
	 * and ext.
	 */
	@PostMapping("/saveFile")
	APIResult<AttachmentPo> saveFile(@RequestBody UploadFileVo uploadFileVo);
}
