/*
 * HTTP contract under /file/attachment for changing attachment records: save, rename and remove.
 * Each answers an APIResult that carries no data.
 */
package com.lc.ibps.file.server.api;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;

/**
 * 附件管理接口
 */
@RequestMapping("/file/attachment")
@ResponseBody
public interface IAttachmentMgrService {

	/**
	 * Tests expect a body without an id to create a record with a new id, the caller as creator
	 * and a create time. A body with an id updates that record and keeps its creator. The new id
	 * comes back in the result's variables.
	 */
	@PostMapping("/save")
	APIResult<Void> save(@RequestBody AttachmentPo attachmentPo);

	/**
	 * Tests expect state 6010000 for an unknown id, or when the caller is not the uploader.
	 */
	@PostMapping("/modifyName")
	APIResult<Void> modifyName(@RequestParam("attachmentId") String attachmentId, @RequestParam("fileName") String fileName);

	/**
	 * Spring binds the ids from one comma-separated parameter, which is how the tests send them.
	 */
	@PostMapping("/remove")
	APIResult<Void> remove(@RequestParam("attachmentIds") String[] attachmentIds);
}
