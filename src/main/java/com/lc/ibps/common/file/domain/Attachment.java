/*
 * Writes attachment records to FILE_ATTACHMENT with plain SQL and reads them back through
 * AttachmentRepository. The IFileInfoPersistenceService methods wrap the one-argument save and
 * update for the upload component and ignore the params map. save chooses between insert and
 * update by whether an id is present. Lookups by md5 return the newest matching record.
 */
package com.lc.ibps.common.file.domain;

import java.util.Date;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import cn.hutool.core.util.IdUtil;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;
import com.lc.ibps.common.file.repository.AttachmentRepository;
import com.lc.ibps.components.upload.service.IFileInfoPersistenceService;

/**
 * 附件领域：保存、更新、删除；也是上传组件的附件信息持久化服务
 */
@Service
public class Attachment implements IFileInfoPersistenceService<AttachmentPo> {

	/**
	 * The IS_FAIL_ value that getByIsFail matches.
	 */
	private static final Short FAIL_SIGN = 1;

	@Resource
	private JdbcTemplate jdbcTemplate;
	@Resource
	private AttachmentRepository attachmentRepository;

	/** 无id时新建（新id、当前用户、当前时间），否则更新 */
	public void save(AttachmentPo po) {
		// A non-empty id means the row exists, so the update path leaves creator and create time
		// untouched.
		if (BeanUtils.isNotEmpty(po.getId())) {
			update(po);
			return;
		}
		// Hutool's fast simple UUID is 32 hex characters without dashes.
		po.setId(IdUtil.fastSimpleUUID());
		po.setCreator(ContextUtil.getCurrentUserId());
		po.setCreateTime(new Date());
		jdbcTemplate.update("INSERT INTO FILE_ATTACHMENT (ID_, FILE_NAME_, EXT_, TOTAL_BYTES_, FILE_PATH_, MD5_, IS_FAIL_, CREATOR_, CREATE_TIME_) "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", po.getId(), po.getFileName(), po.getExt(), po.getTotalBytes(), po.getFilePath(),
				po.getMd5(), po.getIsFail(), po.getCreator(), po.getCreateTime());
	}

	/** 更新（创建人和创建时间不变） */
	public void update(AttachmentPo po) {
		jdbcTemplate.update("UPDATE FILE_ATTACHMENT SET FILE_NAME_ = ?, EXT_ = ?, TOTAL_BYTES_ = ?, FILE_PATH_ = ?, MD5_ = ?, IS_FAIL_ = ? WHERE ID_ = ?",
				po.getFileName(), po.getExt(), po.getTotalBytes(), po.getFilePath(), po.getMd5(), po.getIsFail(), po.getId());
	}

	public void deleteByIds(String... ids) {
		// Runs one DELETE per id; an unknown id deletes nothing and raises no error.
		for (String id : ids) {
			jdbcTemplate.update("DELETE FROM FILE_ATTACHMENT WHERE ID_ = ?", id);
		}
	}

	@Override
	public AttachmentPo initFileInfo() {
		return new AttachmentPo();
	}

	@Override
	public AttachmentPo save(AttachmentPo fileInfo, Map<String, Object> params) {
		save(fileInfo);
		return fileInfo;
	}

	@Override
	public AttachmentPo update(AttachmentPo fileInfo, Map<String, Object> params) {
		update(fileInfo);
		// Re-reads the row so the caller gets stored values such as creator and create time, which
		// update does not touch.
		return attachmentRepository.get(fileInfo.getId());
	}

	@Override
	public AttachmentPo getLocalUpload(String id) {
		return attachmentRepository.get(id);
	}

	/** 没有别的记录共用该文件 */
	@Override
	public boolean isUnique(AttachmentPo fileInfo) {
		// Counts rows with the same path, this one included, so two records sharing one stored
		// file give 2 and therefore false.
		return attachmentRepository.countByFilePath(fileInfo.getFilePath()) <= 1;
	}

	@Override
	public void deleteInfo(String id) {
		deleteByIds(id);
	}

	@Override
	public AttachmentPo getByIsFail(String md5) {
		// Returns the newest record with this md5 whose IS_FAIL_ equals 1.
		return attachmentRepository.getByMd5(md5, FAIL_SIGN);
	}

	@Override
	public AttachmentPo getByMd5(String md5) {
		// Returns the newest record with this md5, whatever its fail state.
		return attachmentRepository.getByMd5(md5, null);
	}
}
