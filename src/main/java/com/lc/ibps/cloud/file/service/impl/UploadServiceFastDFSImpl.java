/*
 * Stores uploaded files in FastDFS and tracks them through the file-info persistence service, with
 * Redis holding resumable chunk state. State for each chunked upload lives in a Redis hash keyed
 * by current account and file MD5, with fields for the storage path and record id. The first chunk
 * creates an appender file and a record flagged as failed, and caches both in that hash. Later
 * chunks append to the file and record their size in its metadata. checkChunk consults that
 * metadata to decide whether a chunk is still needed, and mergeChunks reads the cached id to clear
 * the failed flag. checkFileExists can seed the hash from an earlier unfinished record so an
 * interrupted upload resumes.
 */
package com.lc.ibps.cloud.file.service.impl;

import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.api.base.file.FileInfo;
import com.lc.ibps.base.core.encrypt.EncryptUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.FileUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.fastdfs.client.FastDFSClient;
import com.lc.ibps.cloud.fastdfs.config.FastDFSConfig;
import com.lc.ibps.cloud.redis.config.AppConfig;
import com.lc.ibps.cloud.redis.utils.RedisUtil;
import com.lc.ibps.components.upload.constants.SaveType;
import com.lc.ibps.components.upload.impl.AbstractUploadService;
import com.lc.ibps.components.upload.util.UploadUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 获取上传实现类，fastDFS方式。
 *
 * @param <T>
 */
@SuppressWarnings("unchecked")
public class UploadServiceFastDFSImpl<T extends FileInfo> extends AbstractUploadService<T> {

    private final static Logger logger = LoggerFactory.getLogger(UploadServiceFastDFSImpl.class);

    /**
     * Namespace part passed to appConfig.getRedisKey together with the account and MD5.
     */
    private static String KEY = "fastDFS";

    /**
     * Value of isFail marking a record whose file is not yet complete; null marks it complete.
     */
    private static Short FAIL_SIGN = 1;
    
    /**
     * Hash field names inside the per-upload Redis entry; uploadFile, checkFileExists, checkChunk,
     * mergeChunks and getFileInfo read or write them.
     */
    private static String FILEINFO_FILEPATH = "fileInfo.filePath";
    
    private static String FILEINFO_ID = "fileInfo.id";

    @Resource
    private CurrentContext currentContext;
    
    @Resource
    protected AppConfig appConfig;

    @Resource
    private FastDFSClient fastDFSClient;
    
    @Resource
    private FastDFSConfig fastDFSConfig;

    public String getSaveType() {

        return SaveType.fastdfs.name();
    }

    @Override
    public T uploadFile(InputStream is, Map<String, Object> params) throws Exception {

        // A fresh entity is created on every call; on the appending branch it is returned unsaved.
        T fileInfo = fileInfoPersistenceService.initFileInfo();

        String fileMd5 = (String) params.get("fileMd5");
        String chunk = (String) params.get("chunk");
        String chunkSize = (String) params.get("chunkSize");
        // "originalFilename" must be in params, since toString is called on it; its extension is
        // used for the FastDFS upload.
        String fileExt = FileUtil.getFileExt(params.get("originalFilename").toString());

        // The whole chunk or file is read into memory before being sent to FastDFS.
        byte[] byteArray = IOUtils.toByteArray(is);

        // Metadata maps the chunk identifier to its size; e.g. chunk "3" of "1048576" bytes gives
        // {"3":"1048576"}, which checkChunk later compares.
        Map<String, String> metaList = new HashMap<String, String>();
        metaList.put(chunk, chunkSize);
        // Both MD5 and chunk must be non-blank for the chunked branch; otherwise the bytes are
        // stored as one complete file.
        if (StringUtil.isNotBlank(fileMd5) && StringUtil.isNotBlank(chunk)) {
            String redisKey = appConfig.getRedisKey(KEY, currentContext.getCurrentUserAccount(), fileMd5);
            // An existing hash means the first chunk was already stored, so this chunk is appended
            // to the cached path; the key's expiry is not refreshed here.
            if (RedisUtil.redisTemplate.hasKey(redisKey)) {
                String filePath = RedisUtil.redisTemplate.opsForHash().get(redisKey, FILEINFO_FILEPATH).toString();
                fastDFSClient.appendFile(filePath, byteArray);
                fastDFSClient.setMetadata(filePath, metaList);
            } else {// 首个分块：创建追加文件，保存实体并缓存文件路径和Id
            	// The record is saved flagged as failed and remains so until mergeChunks clears
            	// the flag.
            	fileInfo.setIsFail(FAIL_SIGN);
	            String filePath = fastDFSClient.uploadAppenderFile(byteArray, fileExt, metaList);
	            fileInfo.setMd5(fileMd5);
	            fileInfo.setFilePath(filePath);
	            fileInfo = fileInfoPersistenceService.save(fileInfo, params);
	            
	            RedisUtil.redisTemplate.opsForHash().put(redisKey, FILEINFO_FILEPATH, filePath);
	            RedisUtil.redisTemplate.opsForHash().put(redisKey, FILEINFO_ID, fileInfo.getId());
	            // The cached state expires after the configured number of seconds; once gone, the
	            // next chunk starts a new appender file.
	            RedisUtil.redisTemplate.expire(redisKey, this.fastDFSConfig.getExpireTime(), TimeUnit.SECONDS);
            }
        } else {
        	fileInfo = getFileInfo(fileInfo, params);
        	// For a single-shot upload the MD5 is computed from the received bytes, not taken from
        	// params.
        	fileMd5 = EncryptUtil.encryptMd5(byteArray);
        	chunk = "0";
        	fileInfo.setMd5(fileMd5);
            fileInfo.setIsFail(FAIL_SIGN);
            String filePath = fastDFSClient.uploadFile(byteArray, fileExt);
            // The flag is cleared before saving, so a single-shot record is stored as complete.
            fileInfo.setIsFail(null);
            fileInfo.setFilePath(filePath);
            fileInfo = fileInfoPersistenceService.save(fileInfo, params);
        }
        return fileInfo;
    }

    @Override
    public void deleteFile(String[] deleteIds) throws Exception {

        for (int i = 0; i < deleteIds.length; i++) {
            String deleteId = deleteIds[i];
            // 获取实体并查看是否有重复的文件，如果有，则不删除，否则删除
            T fileInfo = fileInfoPersistenceService.getLocalUpload(deleteId);
            if (BeanUtils.isEmpty(fileInfo)) {
                logger.warn("根据主键Id：{},获取不到对应的实体", deleteId);
                continue;
            }
            // The FastDFS file is removed only when isUnique returns true, while the record itself
            // is deleted either way.
            boolean isNeedDelete = fileInfoPersistenceService.isUnique(fileInfo);
            if (isNeedDelete) {
                fastDFSClient.deleteFile(fileInfo.getFilePath());
            }
            fileInfoPersistenceService.deleteInfo(deleteId);
        }
    }

    @Override
    public T downloadFile(String downloadId) throws Exception {

        T localUpload = fileInfoPersistenceService.getLocalUpload(downloadId);
        // A missing record raises an exception rather than returning null.
        if (BeanUtils.isEmpty(localUpload)) {
            throw new Exception("根据主键Id：" + downloadId + ",获取不到对应的实体");
        }
        byte[] readByte = fastDFSClient.downloadFile(localUpload.getFilePath());
        localUpload.setFileBytes(readByte);
        return localUpload;
    }

    @Override
    public boolean checkChunk(Map<String, Object> params) throws Exception {

        String chunk = (String) params.get("chunk");
        String fileMd5 = (String) params.get("fileMd5");
        String chunkSize = (String) params.get("chunkSize");
        // The key must match the one uploadFile builds: same namespace, current account and MD5.
        String redisKey = appConfig.getRedisKey(KEY, currentContext.getCurrentUserAccount(), fileMd5);

        // 先从redis中获取文件的文件路径
        // 如果有对应的文件存在，则从fastDFS的元数据中检查该分块是否已上传且尺寸一致，是则返回false
        // 否则返回true，上传分块文件
        if (RedisUtil.redisTemplate.hasKey(redisKey)) {
            String filePath = RedisUtil.redisTemplate.opsForHash().get(redisKey, FILEINFO_FILEPATH).toString();
            Map<String, String> metadata = fastDFSClient.getFileMetadata(filePath);
            // Returns false (chunk not needed) only when stored metadata has this chunk with an
            // identical size string; e.g. {"3":"1048576"} with chunk "3" and size "1048576" skips
            // it.
            if (BeanUtils.isNotEmpty(metadata) && StringUtil.isNotEmpty(metadata.get(chunk))&& chunkSize.equals(metadata.get(chunk))) {
                return false;
            } 
        }
        return true;
    }

    @Override
    public T mergeChunks(Map<String, Object> params) throws Exception {

        String fileMd5 = (String) params.get("fileMd5");
        String redisKey = appConfig.getRedisKey(KEY, currentContext.getCurrentUserAccount(), fileMd5);
        // Requires the Redis hash to still hold the id field, which the first chunk or
        // checkFileExists writes.
        String id = RedisUtil.redisTemplate.opsForHash().get(redisKey, FILEINFO_ID).toString();
        
        //获取新的fileInfo信息
        T fileInfo = getFileInfo(params);
        
        // With an id, the existing failed record is updated in place and marked complete;
        // otherwise the built entity is returned unsaved.
        if (StringUtil.isNotEmpty(id)) {
        	fileInfo.setId(id);
            fileInfo.setIsFail(null);
            fileInfo = fileInfoPersistenceService.update(fileInfo, params);
        }
        return fileInfo;
    }


    private T getFileInfo(T fileInfo, Map<String, Object> params) throws Exception {

        return (T) UploadUtil.getFileInfo(fileInfo, params);
    }

    /**
     * 获取文件信息对象
     *
     * @param params
     * @return 文件信息对象
     * @throws Exception
     */
    private T getFileInfo(Map<String, Object> params) throws Exception {

        String fileMd5 = (String) params.get("fileMd5");
        T fileInfo = fileInfoPersistenceService.initFileInfo();
        String redisKey = appConfig.getRedisKey(KEY, currentContext.getCurrentUserAccount(), fileMd5);
        Object filePath = RedisUtil.redisTemplate.opsForHash().get(redisKey, FILEINFO_FILEPATH);
        // The cached path is used only when present; without it the entity relies on whatever
        // UploadUtil derives from params.
        if (BeanUtils.isNotEmpty(filePath)) {
            fileInfo.setFilePath(filePath.toString());
        }
        return getFileInfo(fileInfo, params);
    }

    @Override
    public T saveFile(Map<String, Object> params) throws Exception {

        T fileInfo = getFileInfo(params);
        // When isDuplicate() is true the stored file is copied to a new FastDFS path so the new
        // record does not share it with the existing one.
        if (isDuplicate()) {
            transferTo(fileInfo);
        }
        return fileInfoPersistenceService.save(fileInfo, params);
    }

    /**
     * 获取文件并重新保存
     * 
     * @param fileInfo
     * @throws Exception
     */
    private void transferTo(FileInfo fileInfo) throws Exception {

        byte[] readByte = fastDFSClient.downloadFile(fileInfo.getFilePath());
        // Re-uploads the downloaded bytes with the same extension and no metadata; the new path
        // replaces the old one on the entity.
        String filePath = fastDFSClient.uploadFile(readByte, fileInfo.getExt(), null);
        fileInfo.setFilePath(filePath);
    }

    public boolean checkFileExists(T fileInfo) throws Exception {

        // 文件注意区分用户信息，key为用户+md5
        // 先根据md5查询失败的实体，如果有，缓存其文件路径和Id并返回false；否则判断fastDFS中文件（filePath）是否存在，存在则缓存文件路径并返回true

        T info = fileInfoPersistenceService.getByIsFail(fileInfo.getMd5());
        String redisKey = null;
        // A failed record for this MD5 is cached with its path and id, and false tells the caller
        // the file is incomplete, so uploading resumes into it.
        if (BeanUtils.isNotEmpty(info)) {
            redisKey = appConfig.getRedisKey(KEY, currentContext.getCurrentUserAccount(), info.getMd5());
            RedisUtil.redisTemplate.opsForHash().put(redisKey, FILEINFO_FILEPATH, info.getFilePath());
            RedisUtil.redisTemplate.opsForHash().put(redisKey, FILEINFO_ID, info.getId());
            RedisUtil.redisTemplate.expire(redisKey, this.fastDFSConfig.getExpireTime(), TimeUnit.SECONDS);
            return false;
        } else {
            // Otherwise the caller-supplied path is checked in FastDFS; if found, only the path is
            // cached, without an id.
            if (BeanUtils.isNotEmpty(fastDFSClient.getFileInfo(fileInfo.getFilePath()))) {
                redisKey = appConfig.getRedisKey(KEY, currentContext.getCurrentUserAccount(), fileInfo.getMd5());
                RedisUtil.redisTemplate.opsForHash().put(redisKey, FILEINFO_FILEPATH, fileInfo.getFilePath());
                RedisUtil.redisTemplate.expire(redisKey, this.fastDFSConfig.getExpireTime(), TimeUnit.SECONDS);
                return true;
            } 
        }
        // Neither an unfinished record nor a stored file was found, so the file must be uploaded.
        return false;
    }
}
