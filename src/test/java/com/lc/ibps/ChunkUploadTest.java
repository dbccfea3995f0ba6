/*
 * Exercises chunked and instant upload over HTTP as bob. Chunks sent to uploadFile under one MD5
 * are checked with checkChunk and joined by saveFile into one attachment. checkMd5 and saveFile
 * with fileExists true reuse a file that is already stored. Each test makes a fresh random MD5, so
 * no progress from other tests or runs can leak in. One test deletes the Redis progress key to
 * show that the stored record alone lets an upload resume.
 */
package com.lc.ibps;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

import com.fasterxml.jackson.databind.JsonNode;
import com.lc.ibps.cloud.redis.config.AppConfig;
import com.lc.ibps.cloud.redis.utils.RedisUtil;

class ChunkUploadTest extends ApiTestBase {

	private final HttpHeaders bob = user("u-bob", "bob");
	/**
	 * A well-formed hex digest that matches no real content, so the store knows nothing of it at
	 * first.
	 */
	private final String md5 = DigestUtils.md5Hex(UUID.randomUUID().toString());

	@Autowired
	private AppConfig appConfig;

	private String checkMd5(String fileMd5) throws Exception {
		return call(HttpMethod.GET, "/file/upload/checkMd5?fileMd5=" + fileMd5, null, bob).get("data").asText();
	}

	private String checkChunk(String chunk) throws Exception {
		// Always checks the test's md5 with chunkSize 6, the size of the first chunk.
		return call(HttpMethod.POST, "/file/upload/checkChunk", Map.of("fileMd5", md5, "chunk", chunk, "chunkSize", "6"), bob).get("data").asText();
	}

	private JsonNode saveFile(String fileMd5, String fileName, boolean fileExists) throws Exception {
		// fileSize 10 is the joined length of the six-byte and four-byte chunks.
		return call(HttpMethod.POST, "/file/upload/saveFile", Map.of("fileMd5", fileMd5, "fileName", fileName, "fileSize", 10, "fileExists", fileExists), bob);
	}

	@Test
	void chunksAreAppendedCheckedAndMergedIntoOneAttachment() throws Exception {
		// First chunk: index 0, the six bytes abcdef.
		upload("/file/upload/uploadFile", "blob", "abcdef".getBytes(), bob, Map.of("fileMd5", md5, "chunk", "0", "chunkSize", "6"));
		// Chunk 0 is already held, so N; chunk 1 is still missing, so Y.
		assertThat(checkChunk("0")).isEqualTo("N");
		assertThat(checkChunk("1")).isEqualTo("Y");
		// Last chunk of four bytes, bringing the total to the 10 bytes saveFile declares.
		upload("/file/upload/uploadFile", "blob", "ghij".getBytes(), bob, Map.of("fileMd5", md5, "chunk", "1", "chunkSize", "4"));

		JsonNode po = saveFile(md5, "joined.txt", false).get("data");
		// joined.txt splits into name joined and ext txt.
		assertThat(po.get("fileName").asText()).isEqualTo("joined");
		assertThat(po.get("ext").asText()).isEqualTo("txt");
		assertThat(po.get("totalBytes").asLong()).isEqualTo(10);
		// The download must be the chunks in index order: abcdef then ghij.
		assertThat(get("/file/download/download?attachmentId=" + po.get("id").asText()).getBody()).isEqualTo("abcdefghij".getBytes());
	}

	@Test
	void aChunkSentOnlyInTheUploadFileVoIsAppended() throws Exception {
		String vo = JSON.writeValueAsString(Map.of("fileMd5", md5, "chunk", "0", "chunkSize", "6"));
		// The chunk fields travel only inside the uploadFileVo JSON form field, with none beside
		// it.
		upload("/file/upload/uploadFile", "blob", "abcdef".getBytes(), bob, Map.of("uploadFileVo", vo));
		assertThat(checkChunk("0")).isEqualTo("N");
	}

	@Test
	void anInterruptedChunkUploadResumesFromItsRecordAfterTheCacheExpires() throws Exception {
		upload("/file/upload/uploadFile", "blob", "abcdef".getBytes(), bob, Map.of("fileMd5", md5, "chunk", "0", "chunkSize", "6"));
		// Deletes the Redis entry that getRedisKey builds from fastDFS, bob's account and the md5,
		// as if the cache had expired.
		RedisUtil.redisTemplate.delete(appConfig.getRedisKey("fastDFS", "bob", md5));

		// The unfinished upload is not a stored file yet, so N. Chunk 0 still reads as received
		// from the record alone.
		assertThat(checkMd5(md5)).isEqualTo("N");
		assertThat(checkChunk("0")).isEqualTo("N");
		upload("/file/upload/uploadFile", "blob", "ghij".getBytes(), bob, Map.of("fileMd5", md5, "chunk", "1", "chunkSize", "4"));
		String id = saveFile(md5, "joined.txt", false).at("/data/id").asText();
		assertThat(get("/file/download/download?attachmentId=" + id).getBody()).isEqualTo("abcdefghij".getBytes());
	}

	@Test
	void instantUploadSavesANewRecordOnTheStoredFile() throws Exception {
		// The content is the random md5 text, so its real MD5 is new to the store.
		byte[] content = md5.getBytes(StandardCharsets.UTF_8);
		JsonNode stored = upload("whole.txt", content, bob);
		String fileMd5 = DigestUtils.md5Hex(content);
		// Once the whole file is uploaded, its real MD5 is known, so Y.
		assertThat(checkMd5(fileMd5)).isEqualTo("Y");

		// fileExists true asks for a new record on the stored file instead of a join.
		JsonNode po = saveFile(fileMd5, "copy.txt", true).get("data");
		// The record has a new id and name but the same filePath, so it points at the bytes
		// already stored.
		assertThat(po.get("id").asText()).isNotEqualTo(stored.get("id").asText());
		assertThat(po.get("fileName").asText()).isEqualTo("copy");
		assertThat(po.get("filePath").asText()).isEqualTo(stored.get("filePath").asText());
		assertThat(get("/file/download/download?attachmentId=" + po.get("id").asText()).getBody()).isEqualTo(content);
	}

	@Test
	void anUnknownMd5IsNotStoredAndCannotBeMerged() throws Exception {
		assertThat(checkMd5(md5)).isEqualTo("N");
		// With nothing stored or uploaded, saveFile must fail with state 6010000.
		assertThat(saveFile(md5, "x.txt", false).get("state").asInt()).isEqualTo(6010000);
	}
}
