/*
 * Checks that office preview recovers after the office process fails to start. soffice.bin under
 * the configured office home is first written as a shell script that exits 1, so a docx preview
 * gets no body. The script is then rewritten to exec the system LibreOffice binary, and the next
 * preview must be a PDF.
 */
package com.lc.ibps;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Office home whose soffice.bin first fails to start, then starts LibreOffice.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "office.home=target/office-home")
class PreviewOfficeStartTest extends ApiTestBase {

	/**
	 * office.home from the annotation joined with program/soffice.bin.
	 */
	private static final Path SOFFICE = Paths.get("target/office-home/program/soffice.bin");

	private static void soffice(String script) throws Exception {
		// writeString replaces any earlier content, so the same file can be switched from failing
		// to working.
		Files.writeString(SOFFICE, "#!/bin/sh\n" + script + "\n");
		// Needs a POSIX file system; elsewhere setPosixFilePermissions throws
		// UnsupportedOperationException.
		Files.setPosixFilePermissions(SOFFICE, PosixFilePermissions.fromString("rwxr-xr-x"));
	}

	@BeforeAll
	static void failingOffice() throws Exception {
		Files.createDirectories(SOFFICE.getParent());
		soffice("exit 1");
	}

	private byte[] preview() throws Exception {
		byte[] docx = Files.readAllBytes(Paths.get(getClass().getResource("/sample.docx").toURI()));
		// Each call uploads a fresh copy with a new id, so the second preview cannot be served
		// from an earlier attempt.
		String id = upload("sample.docx", docx, user("u-alice", "alice")).get("id").asText();
		return get("/file/download/preview?attachmentId=" + id).getBody();
	}

	@Test
	void previewConvertsOnceOfficeStartsAfterAFailedStart() throws Exception {
		// With soffice.bin exiting 1, the conversion fails and the body is empty.
		assertThat(preview()).isNull();
		// "$@" passes every argument through unchanged to the real binary.
		soffice("exec /usr/lib/libreoffice/program/soffice.bin \"$@\"");
		// A PDF file begins with the four bytes %PDF.
		assertThat(new String(preview(), 0, 4, StandardCharsets.US_ASCII)).isEqualTo("%PDF");
	}
}
