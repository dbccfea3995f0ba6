/*
 * Serves stored attachments over HTTP: it streams raw bytes, previews images and PDFs, converts
 * Word, PowerPoint and Excel files to PDF through a JODConverter office manager, zips a folder
 * under the attachment path for download, and forwards UEditor requests. Most endpoints get bytes
 * from the inherited upload service and write them to the current response, logging any exception
 * instead of rethrowing it. Office conversion keeps the copied source and the generated PDF in an
 * "openOffice" folder under the output directory, named by attachment ID, so preview, office and
 * pdf reuse files already on disk. The office manager is static, built on the first conversion and
 * then shared by every instance.
 */
package com.lc.ibps.cloud.file.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.file.FileInfo;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.ArrayUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.FileUtil;
import com.lc.ibps.base.core.util.ZipUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrors;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationUtil;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;
import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;
import com.lc.ibps.base.web.util.AppFileUtil;
import com.lc.ibps.base.web.util.RequestUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.file.listener.PdfFileAlterationListenerAdaptor;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;
import com.lc.ibps.common.file.repository.AttachmentRepository;
import com.lc.ibps.components.upload.baidu.ueditor.ActionEnter;
import com.lc.ibps.components.upload.util.UploadUtil;
import com.lc.ibps.file.server.api.IDownloadService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Resource;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jodconverter.OfficeDocumentConverter;
import org.jodconverter.office.DefaultOfficeManagerBuilder;
import org.jodconverter.office.OfficeException;
import org.jodconverter.office.OfficeManager;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 文件下载功能接口
 *
 */
@Api(tags = "文件下载", value = "文件下载")
@Service
public class DownloadProvider extends GenericUploadProvider implements IDownloadService {

    /**
     * 文件转换原子判断
     */
    private static AtomicBoolean officeManagerInit = new AtomicBoolean(false);
    /**
     * office转换管理器
     */
    private static OfficeManager officeManager = null;
    /**
     * Read only by preview, to get the stored extension of the attachment record; it is a separate
     * field from the same-named private one in the parent class.
     */
    @Resource
    private AttachmentRepository attachmentRepository;

    /**
     * 文件下载
     *
     * @param attachmentId 附件id
     */
    @ApiOperation(value = "文件下载", notes = "文件下载")
    public void download(@ApiParam(name = "attachmentId", value = "附件id", required = true) @RequestParam(name = "attachmentId", required = true) String attachmentId) {
        // When downloadFile returns empty info, nothing is written and the response stays empty;
        // exceptions are only logged, so this method never reports an error to the client.
        try {
            FileInfo fileInfo = getUploadService().downloadFile(attachmentId);
            if (BeanUtils.isNotEmpty(fileInfo)) {
                byte[] fileBlob = fileInfo.getFileBytes();
                // The download name is built from the stored name and extension, and the whole
                // file is sent from memory.
                String fileName = UploadUtil.getFileName(fileInfo.getFileName(), fileInfo.getExt());
                RequestUtil.downLoadFileByByte(getRequest(), getResponse(), fileBlob, fileName);
            }
        } catch (Exception e) {
            logger.error("/upload/download", e);
        }
    }

    /**
     * 文件预览
     *
     * @param attachmentId 附件ID
     * @param charset      字符编码
     */
    @ApiOperation(value = "预览", notes = "对于文件的进行预览")
    public void preview(@ApiParam(name = "attachmentId", value = "附件id", required = true) @RequestParam(name = "attachmentId", required = true) String attachmentId,
                        @ApiParam(name = "charset", value = "字符编码", required = false) @RequestParam(name = "charset", required = false) String charset) {
        // Both streams are declared here so the finally block can close whichever were opened
        // before a failure.
        ServletOutputStream stream = null;
        InputStream is = null;
        // Only "pdf" is matched with equalsIgnoreCase; these lists are matched through
        // ArrayUtil.contains.
        String[] image = new String[]{"jpg", "jpeg", "png", "gif"};
        String[] office = new String[]{"doc", "docx", "ppt", "pptx", "xls", "xlsx"};
        // Stays null for non-office files, but is still passed to processAfterInvoke in the
        // finally block.
        IHandlerValidator<UniqueHandlerValidation> validator = null;
        try {
            // If no record exists, attachmentPo is null and getExt throws; the catch block logs it
            // and nothing is written.
            AttachmentPo attachmentPo = this.attachmentRepository.get(attachmentId);
            // 文件后缀
            String ext = attachmentPo.getExt();
            // Office types get the PDF content type because they are converted before output;
            // every image type is declared image/png, and any other type is sent as text/html.
            if ("pdf".equalsIgnoreCase(ext) || ArrayUtil.contains(office, ext)) {
                this.getResponse().setContentType("application/pdf");
            } else if (ArrayUtil.contains(image, ext)) {
                this.getResponse().setContentType("image/png");
            } else {
                this.getResponse().setContentType("text/html");
            }

            // 获取文件的字节，然后输出到浏览器
            if (ArrayUtil.contains(office, ext)) {
                // Example: with output dir "/data", ID "a1" and extension "docx", the paths are
                // /data/openOffice/a1.pdf, /data/openOffice/a1.timeout.pdf and
                // /data/openOffice/a1.docx.
                String path = getOfficeOutputDir();
                String filePath = UploadUtil.mergeAbsolutePath(path, new String[]{"openOffice"});

                String destFile = filePath + File.separator + attachmentId + ".pdf";
                String destFileTimeout = filePath + File.separator + attachmentId + ".timeout.pdf";
                String sourceFile = filePath + File.separator + attachmentId + "." + ext;

                // A unique-handler validator keyed by "attachment" and "preview" checks this
                // attachment ID; an error result sends the request down the waiting path instead
                // of converting straight into the shared PDF path.
                validator = HandlerValidationUtil.createUniqueHandlerValidator("attachment", "preview", null, null);
                HandlerValidationErrors errors = validator.validate(attachmentId);
                if (null != errors && errors.hasError()) {
                    // If the shared PDF already exists at this point, it is read directly without
                    // waiting or converting.
                    if (!cn.hutool.core.io.FileUtil.exist(destFile)) {
                        AtomicBoolean lock = new AtomicBoolean(true);
                        File outputFile = new File(destFile);
                        // The listener is started with the same lock and output file, so it can
                        // end the wait below before the timeout.
                        PdfFileAlterationListenerAdaptor.start(lock, outputFile);
                        synchronized (lock) {
                            logger.warn("lock waiting.");
                            // Waits at most 3000 ms on the lock's monitor; wait must be called
                            // while holding that monitor, which is why it sits inside the
                            // synchronized block.
                            lock.wait(3000);
                        }
                        // After the wait, the target switches to the .timeout.pdf path, so this
                        // request converts into its own file and never writes the shared a1.pdf.
                        destFile = destFileTimeout;
                        office2pdf(attachmentId, destFile, sourceFile);
                    }
                } else {
                    // With no conflict, conversion goes to the shared path; office2pdf skips any
                    // step whose file is already on disk.
                    office2pdf(attachmentId, destFile, sourceFile);
                }

                // The whole PDF is read into memory before it is streamed.
                byte[] readByte = FileUtil.readByte(destFile);
                is = new ByteArrayInputStream(readByte);
            } else {
                // Non-office files are streamed as stored, with no conversion.
                FileInfo fileInfo = getUploadService().downloadFile(attachmentId);
                is = new ByteArrayInputStream(fileInfo.getFileBytes());
            }
            HttpServletResponse response = this.getResponse();
            // Charset is set only when supplied; otherwise the container default stays.
            if (StringUtil.isNotEmpty(charset)) {
                response.setCharacterEncoding(charset);
            }
            stream = response.getOutputStream();
            // Copies 1024 bytes at a time until read returns -1.
            int n = 0;
            byte[] bs = new byte[1024];
            while ((n = is.read(bs)) != -1) {
                stream.write(bs, 0, n);
            }
            stream.flush();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        } finally {
            // 验证后置处理
            HandlerValidationUtil.processAfterInvoke(validator);
            // Each stream is closed in its own try, so a failure closing one does not skip the
            // other.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 将office文件转换为pdf文件
     *
     * @param attachmentId 附件id
     * @param destFile     目标文件
     * @param sourceFile   源文件
     * @throws Exception 异常
     */
    public void office2pdf(String attachmentId, String destFile, String sourceFile) throws Exception {
        // The source copy is downloaded only when missing, so a cached copy on disk is reused.
        if (!cn.hutool.core.io.FileUtil.exist(sourceFile)) {
            FileUtil.createFolderFile(sourceFile);
            FileInfo fileInfo = getUploadService().downloadFile(attachmentId);
            FileUtil.writeByte(sourceFile, fileInfo.getFileBytes());
        }

        // Conversion runs only when the PDF is missing, so an existing PDF is reused as it is.
        if (!cn.hutool.core.io.FileUtil.exist(destFile)) {
            office2PDF(sourceFile, destFile);
        }
    }

    /**
     * 删除文件
     *
     * @param attachmentIds :附件Id数组
     * @return
     * @description: 删除附件
     */
    @ApiOperation(value = "删除文件", notes = "删除文件", extensions = {
            @Extension(properties = {@ExtensionProperty(name = "submitCtrl", value = "Y")})
    })
    @Signature
    public APIResult<Void> delete(@ApiParam(name = "attachmentIds", value = "附件Id数组", required = true) @RequestParam(name = "attachmentIds", required = true) String[] attachmentIds) {
        // The creator check runs before deletion; if any attachment belongs to another user, it
        // throws, nothing is deleted, and the exception becomes an ERROR_ATTACHMENT result.
        APIResult<Void> result = new APIResult<Void>();
        try {
            // 删除对应的文件
            checkCreator(attachmentIds);
            getUploadService().deleteFile(attachmentIds);
            result.setMessage("删除成功");
        } catch (Exception e) {
            setExceptionResult(result, StateEnum.ERROR_ATTACHMENT.getCode(), StateEnum.ERROR_ATTACHMENT.getText(), e);
        }
        return result;
    }

    /**
     * @param attachmentId 附件Id
     * @Methods:getImage
     * @description: 获取图片
     */
    @ApiOperation(value = "获取图片", notes = "对于图片的进行预览")
    public void getImage(@ApiParam(name = "attachmentId", value = "附件id", required = true) @RequestParam(name = "attachmentId", required = true) String attachmentId) {
        try {
            // Null or empty content is replaced with zero bytes, so the response is an empty body
            // that is still typed as JPEG.
            byte[] bytes = getUploadService().getFile(attachmentId);
            if (bytes == null || bytes.length <= 0) {
                bytes = "".getBytes();
            }
            this.getResponse().setContentType("image/jpeg; charset=UTF-8");
            this.getResponse().getOutputStream().write(bytes);
        } catch (Exception e) {
            logger.error("/download/getImage", e);
        }
    }

    /**
     * @param attachmentId 附件Id
     * @Methods:getFile
     * @description: 获取文件
     */
    @ApiOperation(value = "获取文件", notes = "获取文件")
    public void getFile(@ApiParam(name = "attachmentId", value = "附件id", required = true) @RequestParam(name = "attachmentId", required = true) String attachmentId) {
        try {
            // Same as getImage, but no content type is set.
            byte[] bytes = getUploadService().getFile(attachmentId);
            if (bytes == null || bytes.length <= 0) {
                bytes = "".getBytes();
            }
            this.getResponse().getOutputStream().write(bytes);
        } catch (Exception e) {
            logger.error("/download/getFile", e);
        }
    }

    /**
     * @param attachmentId 附件Id
     * @return byte
     * @Methods:getFileByte
     * @description: 获取文件字节流
     */
    @ApiOperation(value = "获取文件字节流", notes = "获取文件字节流")
    public byte[] getFileByte(@ApiParam(name = "attachmentId", value = "附件id", required = true) @RequestParam(name = "attachmentId", required = true) String attachmentId) {
        // Gives three outcomes: the stored bytes, an empty array when there is no content, or null
        // after an exception.
        byte[] bytes;
        try {
            bytes = getUploadService().getFile(attachmentId);
            if (bytes != null && bytes.length > 0) {
                return bytes;
            } else {
                return "".getBytes();
            }
        } catch (Exception e) {
            logger.error("/download/getFileByte", e);
        }
        return null;
    }

    /**
     * @param filePath   附件保存路径
     * @param fileName   附件名称
     * @param deleteFlag 是否删除
     * @Methods:downloadByPath
     * @description: 附件下载
     */
    @ApiOperation(value = "附件下载", notes = "附件下载", hidden = true)
    public void downloadByPath(@ApiParam(name = "filePath", value = "附件保存路径", required = true) @RequestParam(name = "filePath", required = true) String filePath,
                               @ApiParam(name = "fileName", value = "附件名称", required = true) @RequestParam(name = "fileName", required = true) String fileName,
                               @ApiParam(name = "delete", value = "是否删除", required = false) @RequestParam(defaultValue = "false", name = "delete", required = false) boolean deleteFlag) {
        try {
            // The trailing separator is trimmed and exactly one is added back; for example,
            // "/data/attach/" with filePath "a/b" becomes "/data/attach/a/b".
            String basePath = StringUtil.trimSuffix(AppFileUtil.ATTACH_PATH, File.separator) + File.separator;
            filePath = basePath + filePath.replace("/", File.separator); // 获取文件路径
            Path base = Paths.get(basePath).toAbsolutePath().normalize();
            // Normalizing removes ".." segments before the prefix check, so a path such as "../x"
            // that resolves above the attachment directory is rejected.
            if (!Paths.get(filePath).toAbsolutePath().normalize().startsWith(base)) {
                throw new IllegalArgumentException("filePath is outside the attachment directory");
            }
            // Produces filePath + ".zip", which the next line sends under the requested name with
            // ".zip" appended.
            ZipUtil.zip(filePath, deleteFlag);
            RequestUtil.downLoadFile(getRequest(), getResponse(), filePath + ".zip", fileName + ".zip");
            // When the delete flag is set, the zip is removed only after it has been sent.
            if (deleteFlag) {
                FileUtil.deleteFile(filePath + ".zip");
            }
        } catch (Exception e) {
            logger.error("/download/download", e);
        }
    }

    /**
     * @param attachmentId 附件Id
     * @Methods:getAvatar
     * @description: 获取头像
     */
    @ApiOperation(value = "获取头像", notes = "获取头像", hidden = true)
    public void getAvatar(@ApiParam(name = "attachmentId", value = "附件id", required = true) @RequestParam(name = "attachmentId", required = true) String attachmentId) {
        // Any failure, including null bytes, falls back to the default avatar image under the web
        // root.
        try {
            byte[] fileBlob = getUploadService().getFile(attachmentId);
            this.getResponse().getOutputStream().write(fileBlob);
        } catch (Exception e) {
            logger.error("/attachment/getAvatar", e);
            String fullPath = AppFileUtil.getRealPath("/commons/image/default_use_image.jpg");
            try {
                byte[] bytes = FileUtil.readByte(fullPath);
                this.getResponse().getOutputStream().write(bytes);
            } catch (Exception ex) {
                logger.error("/download/getAvatar", ex);
            }
        }
    }

    /**
     * @param attachmentId 附件Id
     * @Methods:office
     * @description: 获取office控件
     */
    @ApiOperation(value = " 获取office控件", notes = "获取office控件", hidden = true)
    public void office(@ApiParam(name = "attachmentId", value = "附件id", required = true) @RequestParam(name = "attachmentId", required = true) String attachmentId) {
        // Prepares the cached files without writing the response; pdf() serves the result
        // afterwards.
        try {
            String path = getOfficeOutputDir();
            FileInfo fileInfo = getUploadService().downloadFile(attachmentId);
            if (BeanUtils.isNotEmpty(fileInfo)) {
                // Office extensions are converted to the shared PDF path; a PDF is copied to that
                // same path so pdf() can serve it; any other extension is ignored.
                String ext = fileInfo.getExt();// 文件后缀

                String[] office = new String[]{"doc", "docx", "ppt", "pptx", "xls", "xlsx"};
                String filePath = UploadUtil.mergeAbsolutePath(path, new String[]{"openOffice"});
                String destFile = filePath + File.separator + attachmentId + ".pdf";
                //保存文件
                if (ArrayUtil.contains(office, ext)) {
                    //上传的文件不是pdf格式，则自动转换生成pdf
                    String sourceFile = filePath + File.separator + attachmentId + "." + ext;

                    if (!FileUtil.isExistFile(sourceFile)) {
                        FileUtil.createFolderFile(sourceFile);
                        FileUtil.writeByte(sourceFile, fileInfo.getFileBytes());
                    }

                    if (!FileUtil.isExistFile(destFile)) {
                        office2PDF(sourceFile, destFile);
                    }
                } else if (StringUtil.isNotEmpty(ext) && "pdf".equalsIgnoreCase(ext)) {
                    if (!FileUtil.isExistFile(destFile)) {
                        FileUtil.createFolderFile(destFile);
                        FileUtil.writeByte(destFile, fileInfo.getFileBytes());
                    }
                }
            }
        } catch (Exception e) {
            logger.error("/download/office", e);
        }
    }

    /**
     * @param attachmentId 附件Id
     * @Methods:pdf
     * @description: 输出pdf文件
     */
    @ApiOperation(value = " pdf 输入", notes = "pdf 输入", hidden = true)
    public void pdf(@ApiParam(name = "attachmentId", value = "附件id", required = true) @RequestParam(name = "attachmentId", required = true) String attachmentId) {
        // Serves only the file already cached by office() or preview, and does no conversion
        // itself.
        try {
            String path = getOfficeOutputDir();
            String filePath = UploadUtil.mergeAbsolutePath(path, new String[]{"openOffice"});
            String destFile = filePath + File.separator + attachmentId + ".pdf";
            // Rejects IDs such as "../x" whose resolved PDF path would fall outside the openOffice
            // folder.
            if (!Paths.get(destFile).toAbsolutePath().normalize().startsWith(Paths.get(filePath).toAbsolutePath().normalize())) {
                throw new IllegalArgumentException("attachmentId is outside the pdf directory");
            }
            // The file is offered under the bare attachment ID, with no extension.
            RequestUtil.downLoadFile(getRequest(), getResponse(), destFile, attachmentId);
        } catch (Exception e) {
            logger.error("/download/pdf", e);
        }
    }

    /**
     * Uses the office.outputDir property, or the application base path when it is empty.
     */
    private String getOfficeOutputDir() {
        String dir = AppUtil.getProperty("office.outputDir");
        if (BeanUtils.isEmpty(dir)) {
            return AppFileUtil.getBasePath();
        }
        return dir;
    }

    /**
     * @param sourceFile 源文件路径
     * @param destFile   目的文件路径
     * @Methods:office2PDF
     * @description: 转换成pdf文件
     */
    private int office2PDF(String sourceFile, String destFile) {
        // Returns 0 on success and 1 on failure.
        return singleManager(sourceFile, destFile);
    }


    /**
     * @return 管理器
     * @Methods:getOrCreateOfficeManager
     * @description: 创建转换器
     */
    private static OfficeManager getOrCreateOfficeManager() {
        // 创建转换器
        String officeHome = getOfficeHome();
        // The builder is set up on every call, but it is only used when no manager exists yet.
        DefaultOfficeManagerBuilder config = new DefaultOfficeManagerBuilder();
        // 设置office目录
        config.setOfficeHome(officeHome);
        int[] portNumbers = readPortNumbers();
        config.setPortNumbers(portNumbers);
        // Defaults to 256 tasks per office process; a non-numeric value throws
        // NumberFormatException.
        config.setMaxTasksPerProcess(Integer.parseInt(AppUtil.getProperty("office.max-tasks-per-process", "256")));
        // The static AtomicBoolean serves only as a monitor here, so concurrent first calls build
        // at most one manager; its boolean value is never read or changed.
        synchronized (officeManagerInit) {
            if (officeManager == null) {
                try {
                    officeManager = config.build();
                    // If startup throws OfficeException, the field is reset to null, so the next
                    // call tries again and this call returns null.
                    if (!officeManager.isRunning()) {
                        officeManager.start();
                    }
                } catch (OfficeException e) {
                    logger.error("officeManager start:", e);
                    officeManager = null;
                }
            }
        }
        return officeManager;
    }

    /**
     * 获取端口号
     *
     * @return int[]
     */
    private static int[] readPortNumbers() {
        // Defaults to ten ports, 2000 to 2009, each of which gets its own office process; "2000,
        // 2001" fails to parse because of the space.
        String portNumbers = AppUtil.getProperty("office.port", "2000,2001,2002,2003,2004,2005,2006,2007,2008,2009");
        String[] portNumbersArray = portNumbers.split(",");
        int[] portNumbersIntArray = new int[portNumbersArray.length];
        for (int sz = portNumbersArray.length, i = 0; i < sz; i++) {
            portNumbersIntArray[i] = Integer.parseInt(portNumbersArray[i]);
        }
        return portNumbersIntArray;
    }

    /**
     * @param sourceFile 源文件路径
     * @param destFile   目的文件路径
     * @return 转换结果
     * @Methods: singleManager
     * @description: 转换器管理
     */
    private int singleManager(String sourceFile, String destFile) {
        // A new converter is made for each call over the shared manager, and any exception is
        // logged and returned as 1.
        try {
            // 文件转换
            File inputFile = new File(sourceFile);
            File outputFile = new File(destFile);
            // 假如目标路径不存在,则新建该路径
            if (!outputFile.getParentFile().exists()) {
                outputFile.getParentFile().mkdirs();
            }
            OfficeDocumentConverter converter = new OfficeDocumentConverter(getOrCreateOfficeManager());
            converter.convert(inputFile, outputFile);
            return 0;
        } catch (Exception e) {
            logger.error("/download/office :", e);
            return 1;
        }
    }

    /**
     * office.home must be set and not empty, because a null value or empty string makes charAt
     * throw; for example, "/opt/office" becomes "/opt/office/".
     */
    private static String getOfficeHome() {
        String officeHome = AppUtil.getProperty("office.home");
        // 获取office的主目录
        if (officeHome.charAt(officeHome.length() - 1) != File.separatorChar) {
            officeHome += File.separatorChar;
        }
        return officeHome;
    }

    /**
     * Runs the UEditor action with the web application root as the base path, and returns an empty
     * string on failure.
     */
    @ApiOperation(value = "ueditor请求", notes = "ueditor请求")
    public String ueditor(HttpServletRequest request) {
        try {
            String rootPath = request.getSession().getServletContext().getRealPath("/");
            return new ActionEnter(request, rootPath).exec();
        } catch (Exception e) {
            logger.error("/ueditor/action", e);
            return "";
        }
    }

    /**
     * Behaves exactly like ueditor and is exposed as a second entry point.
     */
    @ApiOperation(value = "ueditor请求", notes = "ueditor请求")
    public String ueditorAction(HttpServletRequest request) {
        try {
            String rootPath = request.getSession().getServletContext().getRealPath("/");
            return new ActionEnter(request, rootPath).exec();
        } catch (Exception e) {
            logger.error("/ueditor/action", e);
            return "";
        }
    }
}
