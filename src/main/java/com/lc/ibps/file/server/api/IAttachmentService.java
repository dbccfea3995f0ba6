/*
 * HTTP contract under /file/attachment for reading attachment records: a paged query, a single
 * get, and a transfer that maps ids to summaries.
 */
package com.lc.ibps.file.server.api;

import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.vo.IdKeyVo;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;

/**
 * 附件查询接口
 */
@RequestMapping("/file/attachment")
@ResponseBody
public interface IAttachmentService {

	/**
	 * Tests expect parameters to act as equality filters keyed by column name, and non-super users
	 * to see only their own rows. A key that is not a column gives state 6010000 with null data.
	 */
	@PostMapping("/query")
	APIResult<APIPageList<AttachmentPo>> query(@RequestBody APIRequest request);

	/**
	 * Per the tests, an unknown id gives null data, not a failure state.
	 */
	@GetMapping("/get")
	APIResult<AttachmentPo> get(@RequestParam("attachmentId") String attachmentId);

	/**
	 * Each requested id maps to string fields such as fileName and totalBytes. A request without
	 * ids gives an empty map.
	 */
	@PostMapping("/transfer")
	APIResult<Map<String, Map<String, String>>> transfer(@RequestBody IdKeyVo idKeyVo);
}
