/*
 * Exposes attachment records through a service API: paged query, lookup by id, save, rename, batch
 * delete, and a bulk id-to-summary lookup. Reads go through the repository, while writes go
 * through the Attachment domain bean. Each method builds an APIResult and catches any exception,
 * recording it with the ERROR_ATTACHMENT state instead of throwing, so errors travel back in the
 * result body. Query filtering, page wrapping, exception recording and creator checks are
 * inherited helpers.
 */
package com.lc.ibps.cloud.file.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.vo.IdKeyVo;
import com.lc.ibps.common.file.domain.Attachment;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;
import com.lc.ibps.common.file.repository.AttachmentRepository;
import com.lc.ibps.file.server.api.IAttachmentMgrService;
import com.lc.ibps.file.server.api.IAttachmentService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 附件上传下载
 */
@Api(tags = "附件中心", value = "附件中心")
@Service
public class AttachmentProvider extends GenericUploadProvider implements IAttachmentService,IAttachmentMgrService {

	/**
	 * Read side, used by query, get and transfer.
	 */
	@Resource
	private AttachmentRepository attachmentRepository;
	/**
	 * Write side, used for save, update and deleteByIds.
	 */
	@Resource
	private Attachment attachment;

	/**
	 * 查询
	 *
	 * @param request
	 * @return
	 */
	@ApiOperation(value = "【附件】列表(分页条件查询)数据", notes = "【附件】列表(分页条件查询)数据")
	@Override
	public APIResult<APIPageList<AttachmentPo>> query(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
		APIResult<APIPageList<AttachmentPo>> result = new APIResult<APIPageList<AttachmentPo>>();
		try {
			QueryFilter queryFilter =getQueryFilter(request);
			//非管理员,根据当前用户进行查询
			if(!ContextUtil.isSuper()){
				// Non-super users only see rows whose CREATOR_ column equals their own user id.
				// Super users get the filter exactly as sent.
				queryFilter.addFilterWithRealValue("CREATOR_", ContextUtil.getCurrentUserId(), ContextUtil.getCurrentUserId(), QueryOP.EQUAL);
			}
			List<AttachmentPo> data =attachmentRepository.query(queryFilter);
			// The inherited helper converts the returned list into the API page wrapper.
			APIPageList<AttachmentPo> apiPageData=getAPIPageList(data);
			result.setData(apiPageData);

		} catch (Exception e) {
			// On any failure, data stays unset and the result carries the ERROR_ATTACHMENT code
			// and text. The method still returns normally.
			setExceptionResult(result, StateEnum.ERROR_ATTACHMENT.getCode(), StateEnum.ERROR_ATTACHMENT.getText(), e);
		}
		return result;
	}


	/**
	 * 获取
	 *
	 * @param attachmentId 附件id
	 * @return APIResult<AttachmentPo> 返回类型
	 */
	@ApiOperation(value = "查询", notes = "根据id查询")
	@Override
	public APIResult<AttachmentPo> get(@ApiParam(name = "attachmentId", value = "附件id", required = true) @RequestParam(name = "attachmentId", required = true) String attachmentId) {
		APIResult<AttachmentPo> result = new APIResult<AttachmentPo>();
		try {
			// Unlike modifyName and remove, this lookup applies no creator check.
			AttachmentPo attachment = attachmentRepository.get(attachmentId);
			result.setData(attachment);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_ATTACHMENT.getCode(), StateEnum.ERROR_ATTACHMENT.getText(), e);
		}

		return result;
	}

	/**
	 * 保存
	 * @param attachmentPo 附件对象
	 * @return APIResult<Void> 返回类型
	 */
	@ApiOperation(value = "保存", notes = "保存【附件】信息", extensions = {@Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y"))})
	@Signature
	@Override
	public APIResult<Void> save(@ApiParam(name = "attachmentPo", value = "附件对象", required = true) @RequestBody(required = true) AttachmentPo attachmentPo) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			attachment.save(attachmentPo);
			result.setMessage("保存【附件】成功");
			// The id is read after save, so an id set during save is the one reported back in the
			// result variables.
			result.addVariable("id", attachmentPo.getId());
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_ATTACHMENT.getCode(), StateEnum.ERROR_ATTACHMENT.getText(), e);
		}
		return result;
	}

	/**
	 * 修改附件名称
	 * @param attachmentId 附件id
	 * @param fileName 附件名称
	 * @return APIResult<Void> 返回类型
	 */
	@ApiOperation(value = " 修改附件名", notes = " 修改附件名", extensions = {@Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y"))})
	@Signature
	@Override
	public APIResult<Void> modifyName(@ApiParam(name = "attachmentId", value = "附件id", required = true) @RequestParam(name = "attachmentId", required = true) String attachmentId, @ApiParam(name = "fileName", value = "附件名称", required = true) @RequestParam(name = "fileName", required = true) String fileName) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			// The creator check runs before anything is loaded or changed. Any exception it throws
			// skips the update and is recorded by the catch below.
			checkCreator(attachmentId);
			// Loads the full record, changes only the file name, and writes the whole record back
			// through the domain update.
			AttachmentPo po= attachmentRepository.get(attachmentId);
			po.setFileName(fileName);
			attachment.update(po);
			result.setMessage("修改文件名称成功");
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_ATTACHMENT.getCode(), StateEnum.ERROR_ATTACHMENT.getText(), e);
		}
		return result;
	}


	/**
	 * 删除
	 *
	 * @param attachmentIds 附件ID数组
	 * @return APIResult<Void> 返回类型
	 */
	@ApiOperation(value = "批量删除【附件】记录", notes = "批量删除【附件】记录", extensions = {@Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y"))})
	@Signature
	@Override
	public APIResult<Void> remove(@ApiParam(name = "attachmentIds", value = "附件ID数组", required = true) @RequestParam(name = "attachmentIds", required = true) String[] attachmentIds) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			// All ids are checked before any deletion, so the delete runs only after checkCreator
			// returns without throwing.
			checkCreator(attachmentIds);
			attachment.deleteByIds(attachmentIds);
			result.setMessage("删除成功");
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_ATTACHMENT.getCode(), StateEnum.ERROR_ATTACHMENT.getText(), e);
		}
		return result;
	}


	/**
	 * 数据转换
	 *
	 *@param idKeyVo 附件id集合
	 * @return
	 */
	@SuppressWarnings({ "static-access", "rawtypes", "unchecked" })
	@ApiOperation(value = "附件数据转换", notes = "附件数据转换")
	public APIResult<Map<String, Map<String,String>>> transfer(@ApiParam(name = "idKeyVo", value = "附件id集合", required = true) @RequestBody(required = true) IdKeyVo idKeyVo) {
		APIResult<Map<String, Map<String,String>>> result = new APIResult<Map<String, Map<String,String>>>();
		try {
			// The map is keyed by attachment id, and ids that match no record are simply absent
			// from it.
			Map<String,Map<String,String>> mapData = new HashMap();
			// When the id list is judged empty, no lookup happens and the map stays empty.
			if(BeanUtils.isNotEmpty(idKeyVo.getIds())) {
					List<AttachmentPo> pos = attachmentRepository.findByIds(idKeyVo.getIds());
					for(AttachmentPo po : pos) {
						Map<String,String> map = new HashMap();
						map.put("id", po.getId());
						map.put("fileName", po.getFileName());
						map.put("ext", po.getExt());
						// totalBytes is turned into text by string concatenation, so 2048 becomes
						// "2048".
						map.put("totalBytes", po.getTotalBytes()+"");
						// Entries are keyed by the record's own id, so a repeated id yields a
						// single entry.
						mapData.put(po.getId(), map);
					}
			}
			// Data is set even when no ids were given, so the caller receives an empty map rather
			// than no data.
			result.setData(mapData);
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_ATTACHMENT.getCode(), StateEnum.ERROR_ATTACHMENT.getText(), e);
		}
		return result;
	}
}
