package com.lc.ibps.cloud.file.provider;

import com.lc.ibps.cloud.provider.GenericProvider;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;
import com.lc.ibps.components.upload.UploadStrategySelector;
import com.lc.ibps.components.upload.service.IFileInfoPersistenceService;
import com.lc.ibps.components.upload.service.IUploadService;
import com.lc.ibps.components.upload.util.FileInfoPersistenceFactory;

import javax.annotation.Resource;

public abstract class GenericUploadProvider extends GenericProvider {

	@Resource
    private UploadStrategySelector<AttachmentPo> uploadStrategySelector;
    private IUploadService<AttachmentPo> uploadService;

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
