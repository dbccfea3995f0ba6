/*
 * HTTP contract under /file for sending stored files. It covers download, preview, image, avatar
 * and raw bytes by attachment id, office-to-PDF conversion, zipped download of a server folder,
 * deletion, and the UEditor action path for both GET and POST. Most endpoints return void and
 * write the file straight to the servlet response.
 */
package com.lc.ibps.file.server.api;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.cloud.entity.APIResult;

/**
 * 下载、预览与 UEditor 接口
 */
@RequestMapping("/file")
@ResponseBody
public interface IDownloadService {

	@GetMapping("/download/download")
	void download(@RequestParam("attachmentId") String attachmentId);

	/**
	 * Per the tests, the content type follows the file type: PDF, image, or text/html with the
	 * given charset. An office file is converted to PDF and later previews give identical bytes.
	 * An unknown id gives an empty body.
	 */
	@GetMapping("/download/preview")
	void preview(@RequestParam("attachmentId") String attachmentId, @RequestParam(name = "charset", required = false) String charset);

	/**
	 * Tests expect state 6010000 when a caller other than the uploader deletes, and the file stays
	 * downloadable afterwards.
	 */
	@PostMapping("/download/delete")
	APIResult<Void> delete(@RequestParam("attachmentIds") String[] attachmentIds);

	@GetMapping("/download/getImage")
	void getImage(@RequestParam("attachmentId") String attachmentId);

	@GetMapping("/download/getFile")
	void getFile(@RequestParam("attachmentId") String attachmentId);

	@GetMapping("/download/getFileByte")
	byte[] getFileByte(@RequestParam("attachmentId") String attachmentId);

	/**
	 * filePath is relative to the attachment folder. Tests expect a folder to arrive zipped as
	 * fileName.zip, with both the folder and the zip removed when delete is true. A path leading
	 * outside the folder gives an empty body.
	 */
	@GetMapping("/download/downloadByPath")
	void downloadByPath(@RequestParam("filePath") String filePath, @RequestParam("fileName") String fileName,
			@RequestParam(name = "delete", defaultValue = "false") boolean deleteFlag);

	@GetMapping("/download/getAvatar")
	void getAvatar(@RequestParam("attachmentId") String attachmentId);

	/**
	 * Tests expect office to write outputDir/openOffice/id.pdf, which pdf then sends. For an
	 * upload that is already a PDF, pdf sends the original bytes.
	 */
	@GetMapping("/download/office")
	void office(@RequestParam("attachmentId") String attachmentId);

	@GetMapping("/download/pdf")
	void pdf(@RequestParam("attachmentId") String attachmentId);

	@GetMapping("/ueditor/action")
	String ueditor(HttpServletRequest request);

	@PostMapping("/ueditor/action")
	String ueditorAction(HttpServletRequest request);
}
