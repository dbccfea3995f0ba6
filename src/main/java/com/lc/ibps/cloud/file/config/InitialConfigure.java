/*
 * Spring configuration for the file server that registers a single upload service bean, named
 * uploadServiceFastdfsImpl, backed by the FastDFS implementation.
 */
package com.lc.ibps.cloud.file.config;

import com.lc.ibps.cloud.config.AbstractInitialConfigure;
import com.lc.ibps.cloud.file.service.impl.UploadServiceFastDFSImpl;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;
import com.lc.ibps.components.upload.service.IUploadService;
import com.lc.ibps.components.upload.util.FileInfoPersistenceFactory;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration("fileServerInitialConfigure")
public class InitialConfigure  extends AbstractInitialConfigure {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Bean(name="uploadServiceFastdfsImpl")
    public IUploadService<AttachmentPo> uploadService() {
        IUploadService<AttachmentPo> uploadService = new UploadServiceFastDFSImpl();
        // The persistence service from the factory is wired in before the bean is handed to
        // Spring, so anything injecting this bean gets it already set up.
        uploadService.setFileInfoPersistenceService(FileInfoPersistenceFactory.getIUploadResultPersistence());
        return uploadService;
    }

}
