/*
 * Base class for file providers: it resolves one upload service from the strategy selector on
 * first use and attaches a persistence service to it. The cached service is then shared by every
 * later call on the instance. It also blocks non-super users from acting on attachments created by
 * someone else.
 */
package com.lc.ibps.cloud.file.provider;

import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.provider.GenericProvider;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;
import com.lc.ibps.common.file.repository.AttachmentRepository;
import com.lc.ibps.components.upload.UploadStrategySelector;
import com.lc.ibps.components.upload.service.IFileInfoPersistenceService;
import com.lc.ibps.components.upload.service.IUploadService;
import com.lc.ibps.components.upload.util.FileInfoPersistenceFactory;

import java.util.Arrays;

import javax.annotation.Resource;

public abstract class GenericUploadProvider extends GenericProvider {

	@Resource
    private UploadStrategySelector<AttachmentPo> uploadStrategySelector;
    /**
     * Cached after the first call; the persistence service attached then stays, so later calls
     * with a different beanId or service get the same instance unchanged.
     */
    private IUploadService<AttachmentPo> uploadService;
    @Resource
    private AttachmentRepository attachmentRepository;

    /** 非管理员只能修改、删除自己创建的附件 */
    protected void checkCreator(String... attachmentIds) throws IllegalAccessException {
        // Super users skip the creator check entirely.
        if (ContextUtil.isSuper()) {
            return;
        }
        // Only IDs that have a record are checked, so unknown IDs pass.
        for (AttachmentPo po : attachmentRepository.findByIds(Arrays.asList(attachmentIds))) {
            // A record with a null creator does not match and throws.
            if (!ContextUtil.getCurrentUserId().equals(po.getCreator())) {
                throw new IllegalAccessException("附件不是当前用户创建的：" + po.getId());
            }
        }
    }

    /**
     * Uses the default persistence service, which applies only if no service has been cached yet.
     */
    protected IUploadService<AttachmentPo> getUploadService() throws Exception {
        return getUploadService(FileInfoPersistenceFactory.<AttachmentPo>getIUploadResultPersistence());
    }

    protected IUploadService<AttachmentPo> getUploadService(String beanId) throws Exception {
        if (uploadService == null) {
            uploadService = uploadStrategySelector.getIUploadService();
            uploadService.setFileInfoPersistenceService(FileInfoPersistenceFactory.<AttachmentPo>getIUploadResultPersistence(beanId));
        }
        return uploadService;
    }

    protected IUploadService<AttachmentPo> getUploadService(IFileInfoPersistenceService<AttachmentPo> fileInfoPersistenceService) throws Exception {
        if (uploadService == null) {
            uploadService = uploadStrategySelector.getIUploadService();
            uploadService.setFileInfoPersistenceService(fileInfoPersistenceService);
        }
        return uploadService;
    }

}
