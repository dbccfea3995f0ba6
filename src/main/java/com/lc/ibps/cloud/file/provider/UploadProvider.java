/*
 * Handles file upload requests: single-shot uploads, chunk and MD5 existence checks, and
 * finalising chunked uploads, each passing a parameter map to the upload service returned by
 * getUploadService(). Parameters are built from the request, a UploadFileVo, or both. Values from
 * the VO take precedence over request values. Both sources append the current user's id, account
 * and full name. Every endpoint catches exceptions and returns them as an ERROR_ATTACHMENT result
 * instead of throwing. Every returned AttachmentPo has its fileBytes cleared.
 */
package com.lc.ibps.cloud.file.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.base.web.util.RequestUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;
import com.lc.ibps.file.server.api.IUploadMgrService;
import com.lc.ibps.file.server.api.IUploadService;
import com.lc.ibps.file.server.model.UploadFileVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ExtensionProperty;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.multipart.MultipartFile;

/**
 * 上传提供器
 */
@Api(tags = "文件上传", value = "文件上传")
@Service
public class UploadProvider extends GenericUploadProvider implements IUploadService, IUploadMgrService {
    
    /**
     * Multipart variant where the VO arrives as a JSON string in the "uploadFileVo" form field
     * rather than as a bound parameter; loose request fields are read as well and merged
     * underneath it.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
	@ApiOperation(value = "文件上传", notes = "根据上传参数上传文件，请在网关地址后添加“/zuul”否则中文文件会出现乱码；\r\n" + 
			"request可选（暂时这样吧）参数1，uploadFileVo：{\r\n" + 
			"  \"chunk\": \"string\",\r\n" + 
			"  \"chunkSize\": 0,\r\n" + 
			"  \"fileMd5\": \"string\",\r\n" + 
			"  \"isChunk\": true,\r\n" + 
			"  \"paramJson\": \"string\",\r\n" + 
			"  \"uploadType\": \"string\"\r\n" + 
			"}\r\n" + 
			"request可选（暂时这样吧）参数uploadType：string\r\n" + 
			"request可选（暂时这样吧）参数paramJson：json string\r\n" + 
			"request可选（暂时这样吧）参数fileMd5：string\r\n" + 
			"request可选（暂时这样吧）参数chunkSize：long\r\n" + 
			"request可选（暂时这样吧）参数chunk：string\r\n" + 
			"request可选（暂时这样吧）参数isChunk：boolean\r\n" + 
			"" ,extensions = @io.swagger.annotations.Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")}))
    @Signature
    public APIResult<AttachmentPo> uploadFile(@ApiParam(name = "file", value = "需上传文件", required = true) @RequestPart(name = "file", required = true) MultipartFile file) {

        APIResult result = new APIResult<AttachmentPo>();
        // An absent or non-JSON value leaves uploadFileVo null, and getUploadParams then returns
        // an empty map, so only request fields are used.
        String uploadFileVoStr = getRequest().getParameter("uploadFileVo");
        UploadFileVo uploadFileVo = null;
        if(JacksonUtil.isJsonObject(uploadFileVoStr)){
            uploadFileVo = JacksonUtil.getDTO(uploadFileVoStr, UploadFileVo.class);
        }
        Map<String, Object> paramsVo = getUploadParams(uploadFileVo);
        Map<String, Object> paramsRequest = getUploadParams(getRequest());
        // Null VO fields are dropped first so they cannot blank out request values on putAll; e.g.
        // VO fileMd5 null and request fileMd5 "abc" keeps "abc".
        paramsVo.values().removeIf(Objects::isNull);
        // VO values override request values for shared keys; e.g. request uploadType defaults to
        // "file", VO uploadType "image" gives "image".
        paramsRequest.putAll(paramsVo);
        return upload(file, result, paramsRequest);
    }
    
    /**
     * 文件上传
     *
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @ApiOperation(value = "文件上传", notes = "根据上传参数上传文件"
			,extensions = @io.swagger.annotations.Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")}))
    @Signature
    public APIResult<AttachmentPo> uploadFile(@ApiParam(name = "file", value = "需上传文件", required = true) @RequestPart(name = "file", required = true) MultipartFile file,
    		@RequestParam(name = "uploadFileVo") UploadFileVo uploadFileVo) {

        APIResult result = new APIResult<AttachmentPo>();
        try {
            // Same merge as the single-argument variant, but inside the try, so failures here also
            // come back as an error result.
            Map<String, Object> paramsVo = getUploadParams(uploadFileVo);
            Map<String, Object> paramsRequest = getUploadParams(getRequest());
            paramsVo.values().removeIf(Objects::isNull);
            paramsRequest.putAll(paramsVo);
            // Name and size come from the VO here, not from the multipart part as in upload, and
            // overwrite any same-named keys from paramJson.
            paramsRequest.put("originalFilename", uploadFileVo.getFileName());
            paramsRequest.put("fileSize", uploadFileVo.getFileSize());
            AttachmentPo fileInfo = getUploadService().uploadFile(file.getInputStream(), paramsRequest);
            if (fileInfo != null) {
            	// Clears the byte content so it is not serialised into the response.
            	fileInfo.setFileBytes(null);
                result.setData(fileInfo);
            }
        } catch (Exception e) {
            StateEnum stateEnum = StateEnum.ERROR_ATTACHMENT;
            setExceptionResult(result, stateEnum.getCode(), stateEnum.getText(), e);
        }
        return result;
    }
    
    /**
     * 文件上传
     *
     * @param file
     * @param result
     * @param params
     * @return 上传结果
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private APIResult<AttachmentPo> upload(MultipartFile file, APIResult<AttachmentPo> result, Map<String, Object> params) {

        // Shared tail of the first uploadFile: adds the part's name and size, streams the part to
        // the service, and wraps the result or the error.
        AttachmentPo fileInfo = null;
        try {
            // Put after all merging, so the multipart part's own name and size win over any
            // "originalFilename" or "fileSize" supplied through paramJson.
            params.put("originalFilename", file.getOriginalFilename());
            params.put("fileSize", file.getSize());
            fileInfo = getUploadService().uploadFile(file.getInputStream(), params);
            if (fileInfo != null) {
            	fileInfo.setFileBytes(null);
                result.setData(fileInfo);
            }
        } catch (Exception e) {
            // The exception is folded into the result; data stays unset, so callers must check the
            // result state rather than expect an exception.
            StateEnum stateEnum = StateEnum.ERROR_ATTACHMENT;
            setExceptionResult(result, stateEnum.getCode(), stateEnum.getText(), e);
        }

        return result;
    }
    
    /**
     * 检查文件是否存在
     *
     * @param fileMd5
     *            文件md5标识
     * @return 存在返回Y，否则返回N
     */
    @ApiOperation(value = "检查文件是否存在", notes = "检查文件是否存在")
    public APIResult<String> checkMd5(@ApiParam(name = "fileMd5", value = "文件唯一标识", required = true) @RequestParam(name = "fileMd5", required = true) String fileMd5) {

        APIResult<String> result = new APIResult<String>();
        try {
            // The service's boolean is turned into "Y" or "N" for the client; on error the data is
            // left unset, which is neither value.
            boolean isExists = getUploadService().checkMd5(fileMd5);
            result.setData(isExists ? "Y" : "N");
        } catch (Exception e) {
            StateEnum stateEnum = StateEnum.ERROR_ATTACHMENT;
            setExceptionResult(result, stateEnum.getCode(), stateEnum.getText(), e);
        }
        return result;
    }
    
    /**
     * 检查分块文件
     *
     * @param uploadFileVo
     *            文件上传对象
     * @return 检查结果为true返回Y，否则返回N
     */
    @ApiOperation(value = "检查分块文件", notes = "检查分块文件")
    public APIResult<String> checkChunk(@ApiParam(name = "uploadFileVo", value = "文件上传对象", required = true) @RequestBody(required = true) UploadFileVo uploadFileVo) {

        APIResult<String> result = new APIResult<String>();
        try {
            // The VO is converted with the same helper as the upload paths, so current-user keys
            // are included in what the service sees.
            boolean isExists = getUploadService().checkChunk(getUploadParams(uploadFileVo));
            result.setData(isExists ? "Y" : "N");
        } catch (Exception e) {
            StateEnum stateEnum = StateEnum.ERROR_ATTACHMENT;
            setExceptionResult(result, stateEnum.getCode(), stateEnum.getText(), e);
        }
        return result;
    }

    /**
     * 合并分块：文件已存在时保存文件信息，否则合并已上传的分块
     *
     * @param uploadFileVo
     *            文件上传对象
     * @return 文件的附件对象
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @ApiOperation(value = "合并分块", notes = "合并分块",extensions = @io.swagger.annotations.Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")}))
    @Signature
    public APIResult<AttachmentPo> saveFile(
            @ApiParam(name = "uploadFileVo", value = "文件上传对象", required = true) @RequestBody(required = true) UploadFileVo uploadFileVo) {

        APIResult<AttachmentPo> result = new APIResult<AttachmentPo>();
        
        // The client-supplied flag alone selects the branch: true stores a record via saveFile,
        // false asks the service to merge previously uploaded chunks.
        boolean fileExists = uploadFileVo.isFileExists();
        // Built before the try block, so exceptions thrown here propagate instead of becoming an
        // error result.
        Map<String, Object> params = getUploadParams(uploadFileVo);
        params.put("originalFilename", uploadFileVo.getFileName());
        params.put("fileSize", uploadFileVo.getFileSize());
        AttachmentPo fileInfo = null;
        try {
        	if(fileExists){
        		fileInfo = getUploadService().saveFile(params);
        	} else {
        		fileInfo = getUploadService().mergeChunks(params);
        	}
            if (fileInfo != null) {
                fileInfo.setFileBytes(null);
                result.setData(fileInfo); 
            } 
        } catch (Exception e) {
            StateEnum stateEnum = StateEnum.ERROR_ATTACHMENT;
            setExceptionResult(result, stateEnum.getCode(), stateEnum.getText(), e);
        }
        return result;
    }

    /**
     * 把对象类型转换成参数map
     *
     * @param uploadFileVo
     * @return 转换后的map
     */
    private Map<String, Object> getUploadParams(UploadFileVo uploadFileVo) {

        // A fresh mutable map is returned even for a null VO, because callers call removeIf and
        // putAll on it.
        Map<String, Object> params = new HashMap<>();
        if (null == uploadFileVo) {
            return params;
        }
        params.put("uploadType", uploadFileVo.getUploadType());
        params.put("fileMd5", uploadFileVo.getFileMd5());
        params.put("isChunk", uploadFileVo.isChunk());
        params.put("chunk", uploadFileVo.getChunk());
        params.put("chunkSize", uploadFileVo.getChunkSize());
        // Keys from paramJson are merged after the fixed fields and can replace them; unparsable
        // JSON is ignored and the fixed fields remain.
        if (StringUtil.isNotEmpty(uploadFileVo.getParamJson())) {
            try {
                Map<String, Object> m = JacksonUtil.toMap(uploadFileVo.getParamJson());
                if (BeanUtils.isNotEmpty(m)) {
                    params.putAll(m);
                } 
            } catch (Exception e) {
            }
        }
        // Added last so paramJson cannot override the caller's identity.
        params.put("curUserId", ContextUtil.getCurrentUser().getUserId());
        params.put("curAccount", ContextUtil.getCurrentUser().getAccount());
        params.put("curUserName", ContextUtil.getCurrentUser().getFullname());
        return params;
    }

    /**
     * 把request类型转换成参数map
     *
     * @param request
     * @return 转换后的map
     */
    private Map<String, Object> getUploadParams(HttpServletRequest request) {

        // Defaults apply when the field is missing: uploadType "file" and isChunk true, so a bare
        // request counts as chunked unless isChunk is sent.
        String uploadType = RequestUtil.getString(request, "uploadType", "file");
        String paramJson = RequestUtil.getString(request, "paramJson");
        String fileMd5 = RequestUtil.getString(request, "fileMd5");
        Boolean isChunk = RequestUtil.getBoolean(request, "isChunk", true);
        String chunk = RequestUtil.getString(request, "chunk");
        // Kept as a string here, whereas the VO path stores whatever type getChunkSize returns.
        String chunkSize = RequestUtil.getString(request, "chunkSize");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uploadType", uploadType);
        params.put("fileMd5", fileMd5);
        params.put("isChunk", isChunk);
        params.put("chunk", chunk);
        params.put("chunkSize", chunkSize);
        // Same precedence as the VO version: paramJson over fixed fields, with parse failures
        // ignored and user keys written afterwards.
        if (StringUtil.isNotEmpty(paramJson)) {
            try {
                Map<String, Object> paramMap = JacksonUtil.toMap(paramJson);
                if (BeanUtils.isNotEmpty(paramMap)) {
                    params.putAll(paramMap);
                } 
            } catch (Exception e) {
            }
        }
        params.put("curUserId", ContextUtil.getCurrentUser().getUserId());
        params.put("curAccount", ContextUtil.getCurrentUser().getAccount());
        params.put("curUserName", ContextUtil.getCurrentUser().getFullname());
        return params;
    }


}
