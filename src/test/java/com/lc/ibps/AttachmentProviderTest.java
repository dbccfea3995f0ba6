/*
 * Exercises the attachment record endpoints end to end: saving and updating, get, rename, removal,
 * transfer, and paged query. It also checks that only the uploader may rename, remove or delete an
 * uploaded file. JUnit builds a new instance per test, so alice gets a fresh random id each time
 * and earlier rows never change her counts. admin uses id 1, which these tests treat as able to
 * query every user's rows.
 */
package com.lc.ibps;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

import com.fasterxml.jackson.databind.JsonNode;

class AttachmentProviderTest extends ApiTestBase {

	private final String userId = UUID.randomUUID().toString();
	private final HttpHeaders alice = user(userId, "alice");
	private final HttpHeaders admin = user("1", "admin");

	private String save(String fileName, HttpHeaders headers) throws Exception {
		// Only name, ext and size are sent. The new id is read from the result's variables, not
		// from its data.
		return call(HttpMethod.POST, "/file/attachment/save", Map.of("fileName", fileName, "ext", "txt", "totalBytes", 3), headers)
				.at("/variables/id").asText();
	}

	private JsonNode record(String id) throws Exception {
		// Reads as alice. A missing record comes back as JSON null in data.
		return call(HttpMethod.GET, "/file/attachment/get?attachmentId=" + id, null, alice).get("data");
	}

	private JsonNode query(Map<String, Object> parameters, int pageNo, int limit, HttpHeaders headers) throws Exception {
		return call(HttpMethod.POST, "/file/attachment/query", Map.of("parameters", parameters, "pageNo", pageNo, "limit", limit), headers);
	}

	@Test
	void saveCreatesWithNewIdCreatorAndTimeThenUpdatesById() throws Exception {
		String id = save("a", alice);
		JsonNode po = record(id);
		assertThat(po.get("creator").asText()).isEqualTo(userId);
		assertThat(po.get("createTime").isNull()).isFalse();

		// The update sends neither totalBytes nor creator, and the checks below show that creator
		// is kept.
		call(HttpMethod.POST, "/file/attachment/save", Map.of("id", id, "fileName", "b", "ext", "txt"), alice);
		assertThat(record(id).get("fileName").asText()).isEqualTo("b");
		assertThat(record(id).get("creator").asText()).isEqualTo(userId);
	}

	@Test
	void getOfAnUnknownIdGivesNullData() throws Exception {
		assertThat(record("no-such-id").isNull()).isTrue();
	}

	@Test
	void modifyNameRenamesAndFailsForAnUnknownId() throws Exception {
		String id = save("a", alice);
		call(HttpMethod.POST, "/file/attachment/modifyName?attachmentId=" + id + "&fileName=renamed", null, alice);
		assertThat(record(id).get("fileName").asText()).isEqualTo("renamed");

		// An unknown id must answer state 6010000 rather than succeed without effect.
		JsonNode unknown = call(HttpMethod.POST, "/file/attachment/modifyName?attachmentId=no-such-id&fileName=x", null, alice);
		assertThat(unknown.get("state").asInt()).isEqualTo(6010000);
	}

	@Test
	void removeDeletesTheRecords() throws Exception {
		String a = save("a", alice), b = save("b", alice);
		// Both ids travel in one comma-separated parameter.
		call(HttpMethod.POST, "/file/attachment/remove?attachmentIds=" + a + "," + b, null, alice);
		assertThat(record(a).isNull()).isTrue();
		assertThat(record(b).isNull()).isTrue();
	}

	@Test
	void anotherUserCanNeitherRenameNorRemoveNorDeleteAnAttachment() throws Exception {
		// A real upload is used, not save, so there is a stored file for the delete and download
		// checks to act on.
		String id = upload("a.txt", "abc".getBytes(), alice).get("id").asText();
		HttpHeaders bob = user(UUID.randomUUID().toString(), "bob");
		// All three writes by bob must answer state 6010000.
		assertThat(call(HttpMethod.POST, "/file/attachment/modifyName?attachmentId=" + id + "&fileName=x", null, bob).get("state").asInt()).isEqualTo(6010000);
		assertThat(call(HttpMethod.POST, "/file/attachment/remove?attachmentIds=" + id, null, bob).get("state").asInt()).isEqualTo(6010000);
		assertThat(call(HttpMethod.POST, "/file/download/delete?attachmentIds=" + id, null, bob).get("state").asInt()).isEqualTo(6010000);
		// Name a shows the rename did not happen, and the bytes show the file survived the delete.
		assertThat(record(id).get("fileName").asText()).isEqualTo("a");
		assertThat(get("/file/download/getFileByte?attachmentId=" + id).getBody()).isEqualTo("abc".getBytes());
	}

	@Test
	void transferMapsEachIdToItsSummary() throws Exception {
		String id = save("a", alice);
		JsonNode data = call(HttpMethod.POST, "/file/attachment/transfer", Map.of("ids", List.of(id)), alice).get("data");
		assertThat(data.get(id).get("fileName").asText()).isEqualTo("a");
		// totalBytes arrives as a string, here 3 from save.
		assertThat(data.get(id).get("totalBytes").asText()).isEqualTo("3");
		// A body with no ids gives an empty map, not a failure.
		assertThat(call(HttpMethod.POST, "/file/attachment/transfer", Map.of(), alice).get("data").size()).isZero();
	}

	@Test
	void queryPagesEqualityFiltersAndLimitsNonSuperUsersToTheirOwnRows() throws Exception {
		// Alice saves x twice and y once, and bob saves x once. This sets up the counts checked
		// below.
		save("x", alice);
		save("x", alice);
		save("y", alice);
		String bobId = UUID.randomUUID().toString();
		save("x", user(bobId, "bob"));

		// Page 1 with size 1, filtered on FILE_NAME_ = x: the total is 2, alice's two rows, with
		// bob's x excluded, yet only 1 row is returned.
		JsonNode own = query(Map.of("FILE_NAME_", "x"), 1, 1, alice).get("data");
		assertThat(own.at("/pageResult/totalCount").asLong()).isEqualTo(2);
		assertThat(own.get("dataResult").size()).isEqualTo(1);
		// Filtering on bob's id finds nothing for alice, while admin finds bob's single row.
		assertThat(query(Map.of("CREATOR_", bobId), 1, 10, alice).at("/data/pageResult/totalCount").asLong()).isZero();
		assertThat(query(Map.of("CREATOR_", bobId), 1, 10, admin).at("/data/pageResult/totalCount").asLong()).isEqualTo(1);
	}

	@Test
	void queryWithAKeyThatIsNotAColumnGivesTheAttachmentError() throws Exception {
		// The key holds SQL text rather than a column name. The call must give state 6010000 and
		// null data.
		JsonNode result = query(Map.of("FILE_NAME_ = 'x' OR 1=1 --", "x"), 1, 10, admin);
		assertThat(result.get("state").asInt()).isEqualTo(6010000);
		assertThat(result.get("data").isNull()).isTrue();
	}
}
