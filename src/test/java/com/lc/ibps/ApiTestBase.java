/*
 * Base for HTTP-level tests, each of which calls the application through TestRestTemplate and
 * names the caller with user headers. call picks multipart or JSON from the body type and parses
 * the answer as JSON. upload builds a multipart form with a named file part and returns the
 * result's data. get fetches raw bytes to compare downloads.
 */
package com.lc.ibps;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The whole application on a random port, called over HTTP as a client would.
 */
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT)
public abstract class ApiTestBase {

	/**
	 * One mapper, used to parse answers and to build JSON strings such as an uploadFileVo form
	 * field.
	 */
	protected static final ObjectMapper JSON = new ObjectMapper();

	@Autowired
	protected TestRestTemplate rest;

	/**
	 * Tests name the caller through these two headers alone. Many pass a fresh random id so that
	 * rows from other tests never match.
	 */
	protected static HttpHeaders user(String id, String account) {
		HttpHeaders headers = new HttpHeaders();
		headers.set("X-User-Id", id);
		headers.set("X-User-Account", account);
		return headers;
	}

	protected JsonNode call(HttpMethod method, String url, Object body, HttpHeaders headers) throws Exception {
		// The caller's headers are copied, so setting the content type never alters the instance a
		// test keeps and reuses.
		HttpHeaders h = new HttpHeaders();
		h.addAll(headers);
		// Only a LinkedMultiValueMap body goes as multipart. Every other body, including null, is
		// labelled JSON.
		h.setContentType(body instanceof LinkedMultiValueMap ? MediaType.MULTIPART_FORM_DATA : MediaType.APPLICATION_JSON);
		// The answer is read as a String and then parsed, so a non-JSON answer makes readTree
		// throw.
		return JSON.readTree(rest.exchange(url, method, new HttpEntity<>(body, h), String.class).getBody());
	}

	protected ResponseEntity<byte[]> get(String url) {
		// No user headers are sent and bytes come back raw, so a missing file shows as a null
		// body.
		return rest.getForEntity(url, byte[].class);
	}

	protected static ByteArrayResource filePart(String fileName, byte[] content) {
		// Spring writes a multipart part as a file only when the resource reports a filename, and
		// ByteArrayResource reports none by itself. Overriding getFilename lets the server bind
		// the part as a MultipartFile.
		return new ByteArrayResource(content) {
			@Override
			public String getFilename() {
				return fileName;
			}
		};
	}

	/** uploadFile with multipart "file" and the given form fields; answers the result's data */
	protected JsonNode upload(String url, String fileName, byte[] content, HttpHeaders headers, Map<String, String> fields) throws Exception {
		LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		form.add("file", filePart(fileName, content));
		// Each extra field becomes a text part next to the file.
		fields.forEach(form::add);
		// Only data is returned, so the state is lost. Tests that check state use call directly.
		return call(HttpMethod.POST, url, form, headers).get("data");
	}

	protected JsonNode upload(String fileName, byte[] content, HttpHeaders headers) throws Exception {
		// Posts with no extra form fields.
		return upload("/file/upload/uploadFile", fileName, content, headers, Map.of());
	}
}
