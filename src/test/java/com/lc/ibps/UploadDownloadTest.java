/*
 * Drives the upload, download, image, avatar and delete endpoints end to end. Each test checks the
 * JSON attachment record and also reads the stored bytes straight from FastDFS through the
 * autowired FastDFSClient. Most tests upload the same UTF-8 content as alice and then fetch it by
 * the returned id. Unknown ids check the empty bodies, the default avatar and how delete skips
 * them. The last test shows that deleting a record leaves its stored file in place when another
 * record still points at the same path.
 */
package com.lc.ibps;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

import com.fasterxml.jackson.databind.JsonNode;
import com.lc.ibps.base.core.util.FileUtil;
import com.lc.ibps.base.web.util.AppFileUtil;
import com.lc.ibps.cloud.fastdfs.client.FastDFSClient;

class UploadDownloadTest extends ApiTestBase {

	/**
	 * Kept fixed so the expected length and MD5 can be worked out from it.
	 */
	private static final byte[] CONTENT = "hello report".getBytes(StandardCharsets.UTF_8);
	/**
	 * The first argument, "u-alice", is what the creator field is expected to hold.
	 */
	private final HttpHeaders alice = user("u-alice", "alice");

	@Autowired
	private FastDFSClient fastDFSClient;

	/**
	 * Uses a non-ASCII name so the download test can check the UTF-8 file name in
	 * Content-Disposition.
	 */
	private String uploaded() throws Exception {
		return upload("报告.txt", CONTENT, alice).get("id").asText();
	}

	@Test
	void uploadFileStoresTheFileAndAnswersTheAttachment() throws Exception {
		JsonNode po = upload("报告.txt", CONTENT, alice);
		// The upload name is split at the dot: "报告.txt" gives fileName "报告" and ext "txt".
		assertThat(po.get("fileName").asText()).isEqualTo("报告");
		assertThat(po.get("ext").asText()).isEqualTo("txt");
		assertThat(po.get("totalBytes").asLong()).isEqualTo(CONTENT.length);
		assertThat(po.get("md5").asText()).isEqualTo(DigestUtils.md5Hex(CONTENT));
		assertThat(po.get("creator").asText()).isEqualTo("u-alice");
		assertThat(po.get("fileBytes").isNull()).isTrue();
		assertThat(fastDFSClient.downloadFile(po.get("filePath").asText())).isEqualTo(CONTENT);
	}

	@Test
	void uploadFileVoTakesTheNameFromTheVo() throws Exception {
		// The part itself is named "blob", yet the name comes from the uploadFileVo JSON:
		// "other.md" gives "other" and "md".
		JsonNode po = upload("/file/upload/uploadFileVo", "blob", CONTENT, alice,
				Map.of("uploadFileVo", "{\"fileName\":\"other.md\",\"fileSize\":12}"));
		assertThat(po.get("fileName").asText()).isEqualTo("other");
		assertThat(po.get("ext").asText()).isEqualTo("md");
	}

	@Test
	void downloadSendsTheBytesUnderTheUtf8NameAndNothingForAnUnknownId() throws Exception {
		ResponseEntity<byte[]> response = get("/file/download/download?attachmentId=" + uploaded());
		assertThat(response.getBody()).isEqualTo(CONTENT);
		assertThat(response.getHeaders().getContentDisposition().getFilename()).isEqualTo("报告.txt");
		assertThat(get("/file/download/download?attachmentId=no-such-id").getBody()).isNull();
	}

	@Test
	void getImageGetFileAndGetFileByteSendTheBytes() throws Exception {
		String id = uploaded();
		ResponseEntity<byte[]> image = get("/file/download/getImage?attachmentId=" + id);
		assertThat(image.getBody()).isEqualTo(CONTENT);
		// The content is text, yet the type must still be compatible with image/jpeg.
		assertThat(image.getHeaders().getContentType().isCompatibleWith(MediaType.IMAGE_JPEG)).isTrue();
		assertThat(get("/file/download/getFile?attachmentId=" + id).getBody()).isEqualTo(CONTENT);
		assertThat(get("/file/download/getFileByte?attachmentId=" + id).getBody()).isEqualTo(CONTENT);
	}

	@Test
	void getAvatarSendsTheImageOrTheDefaultOneWhenItCannotBeRead() throws Exception {
		assertThat(get("/file/download/getAvatar?attachmentId=" + uploaded()).getBody()).isEqualTo(CONTENT);
		// Reads the placeholder from the application's own path, so the check matches whichever
		// file is deployed.
		byte[] placeholder = FileUtil.readByte(AppFileUtil.getRealPath("/commons/image/default_use_image.jpg"));
		assertThat(get("/file/download/getAvatar?attachmentId=no-such-id").getBody()).isEqualTo(placeholder);
	}

	@Test
	void deleteRemovesTheRecordAndTheStoredFileSkippingUnknownIds() throws Exception {
		JsonNode po = upload("a.txt", CONTENT, alice);
		// The ids are comma separated, and the unknown one must not stop the call from answering
		// state 200.
		JsonNode result = call(HttpMethod.POST, "/file/download/delete?attachmentIds=" + po.get("id").asText() + ",no-such-id", null, alice);
		assertThat(result.get("state").asInt()).isEqualTo(200);
		assertThat(get("/file/download/getFileByte?attachmentId=" + po.get("id").asText()).getBody()).isNull();
		assertThat(fastDFSClient.getFileInfo(po.get("filePath").asText())).isNull();
	}

	@Test
	void deleteKeepsTheStoredFileThatAnotherRecordShares() throws Exception {
		JsonNode po = upload("a.txt", CONTENT, alice);
		String path = po.get("filePath").asText();
		// Saves a second record that points at the same stored path.
		call(HttpMethod.POST, "/file/attachment/save", Map.of("fileName", "twin", "ext", "txt", "filePath", path), alice);
		call(HttpMethod.POST, "/file/download/delete?attachmentIds=" + po.get("id").asText(), null, alice);
		assertThat(fastDFSClient.getFileInfo(path)).isNotNull();
	}
}
