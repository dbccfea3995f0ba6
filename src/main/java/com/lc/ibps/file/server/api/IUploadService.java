/*
 * HTTP contract under /file/upload for the checks a client makes before sending data: whether
 * content with an MD5 is already stored, and whether a given chunk still has to be sent.
 */
package com.lc.ibps.file.server.api;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.file.server.model.UploadFileVo;

/**
 * 上传检查接口
 */
@RequestMapping("/file/upload")
@ResponseBody
public interface IUploadService {

	/**
	 * Tests read Y once a whole file with this MD5 is stored. They read N for an unknown MD5 and
	 * for one whose upload is still unfinished.
	 */
	@GetMapping("/checkMd5")
	APIResult<String> checkMd5(@RequestParam("fileMd5") String fileMd5);

	/**
	 * The answer is inverted compared with checkMd5: tests expect N for a chunk already received
	 * and Y for one still missing.
	 */
	@PostMapping("/checkChunk")
	APIResult<String> checkChunk(@RequestBody UploadFileVo uploadFileVo);
}
