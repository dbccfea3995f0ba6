/*
 * Checks the UEditor action endpoint over HTTP. The config action must name "uploadimage" as its
 * image action. An image uploaded through uploadImage must come back with state SUCCESS and appear
 * by URL in the image list, while an upload with another extension must not. The config and list
 * requests are plain GETs sent without user headers.
 */
package com.lc.ibps;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.util.UriComponentsBuilder;

import com.fasterxml.jackson.databind.JsonNode;

class UeditorTest extends ApiTestBase {

	/**
	 * Posts a multipart form whose single part is named "upfile" and holds the three bytes of
	 * "img". Only the file name changes between calls, so the refusal check depends on the
	 * extension alone.
	 */
	private JsonNode uploadImage(String fileName) throws Exception {
		LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		form.add("upfile", filePart(fileName, "img".getBytes()));
		return call(HttpMethod.POST, "/file/ueditor/action?action=uploadimage", form, user("u", "u"));
	}

	@Test
	void ueditorAnswersTheConfig() throws Exception {
		JsonNode config = JSON.readTree(rest.getForObject("/file/ueditor/action?action=config", String.class));
		assertThat(config.get("imageActionName").asText()).isEqualTo("uploadimage");
	}

	@Test
	void ueditorActionUploadsAnImageThatTheListShowsAndRefusesOtherTypes() throws Exception {
		JsonNode uploaded = uploadImage("a.png");
		assertThat(uploaded.get("state").asText()).isEqualTo("SUCCESS");
		String url = uploaded.get("url").asText();

		// Asks for up to 1000 entries so that the new image is not left off the list by files
		// stored earlier.
		String list = rest.getForObject(UriComponentsBuilder.fromPath("/file/ueditor/action").queryParam("action", "listimage")
				.queryParam("size", 1000).toUriString(), String.class);
		// The list is checked as raw text, so the state match depends on the server writing a
		// space after the colon.
		assertThat(list).contains("\"state\": \"SUCCESS\"").contains(url);
		assertThat(uploadImage("a.exe").get("state").asText()).isNotEqualTo("SUCCESS");
	}
}
