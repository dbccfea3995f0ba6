/*
 * Exercises preview, office conversion and folder download over HTTP as alice, with files uploaded
 * inside each test. It reads the server's output and attachment folders from the same properties
 * the server uses. It also checks directly that two unique-key validators with the same names
 * share one key, which stays held until processAfterInvoke releases it.
 */
package com.lc.ibps;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;

import com.lc.ibps.base.framework.validation.handler.HandlerValidationUtil;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;
import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;

class PreviewTest extends ApiTestBase {

	private final HttpHeaders alice = user("u-alice", "alice");

	/**
	 * Lets the test find converted PDFs and place folders where downloadByPath looks.
	 */
	@Value("${office.outputDir}")
	private String outputDir;
	@Value("${file.attach-path}")
	private String attachPath;

	private String uploaded(String name, byte[] content) throws Exception {
		return upload(name, content, alice).get("id").asText();
	}

	private byte[] docx() throws Exception {
		return Files.readAllBytes(Paths.get(getClass().getResource("/sample.docx").toURI()));
	}

	private ResponseEntity<byte[]> preview(String id, String charset) {
		return get("/file/download/preview?attachmentId=" + id + (charset == null ? "" : "&charset=" + charset));
	}

	@Test
	void previewSendsPdfImageAndTextByTypeAndNothingForAnUnknownId() throws Exception {
		// Only PDF header bytes. Sending the same bytes as a.png and getting image/png shows the
		// type comes from the name.
		byte[] pdf = "%PDF-1.4 x".getBytes();
		assertThat(preview(uploaded("a.pdf", pdf), null).getHeaders().getContentType().toString()).isEqualTo("application/pdf");
		assertThat(preview(uploaded("a.png", pdf), null).getHeaders().getContentType().toString()).isEqualTo("image/png");
		// GBK bytes make the charset parameter matter. The body must come back byte for byte, with
		// GBK in the type.
		byte[] text = "中文".getBytes("GBK");
		ResponseEntity<byte[]> txt = preview(uploaded("a.txt", text), "GBK");
		assertThat(txt.getHeaders().getContentType().toString()).isEqualTo("text/html;charset=GBK");
		assertThat(txt.getBody()).isEqualTo(text);
		// An unknown id yields no body at all.
		assertThat(preview("no-such-id", null).getBody()).isNull();
	}

	@Test
	void previewConvertsAnOfficeFileToPdfOnceWithLibreOffice() throws Exception {
		String id = uploaded("sample.docx", docx());
		byte[] first = preview(id, null).getBody();
		assertThat(new String(first, 0, 4, StandardCharsets.US_ASCII)).isEqualTo("%PDF");
		// The second preview must be byte-identical to the first.
		assertThat(preview(id, null).getBody()).isEqualTo(first);
	}

	@Test
	void officeKeepsAPdfOfTheFileAndPdfSendsIt() throws Exception {
		String docxId = uploaded("sample.docx", docx());
		get("/file/download/office?attachmentId=" + docxId);
		// office keeps its output as outputDir/openOffice/id.pdf.
		File converted = Paths.get(outputDir, "openOffice", docxId + ".pdf").toFile();
		assertThat(converted).exists();
		// pdf must send exactly the stored converted file.
		assertThat(get("/file/download/pdf?attachmentId=" + docxId).getBody()).isEqualTo(Files.readAllBytes(converted.toPath()));

		byte[] pdf = "%PDF-1.4 as is".getBytes();
		// A PDF upload needs no conversion, so pdf sends its original bytes.
		String pdfId = uploaded("a.pdf", pdf);
		get("/file/download/office?attachmentId=" + pdfId);
		assertThat(get("/file/download/pdf?attachmentId=" + pdfId).getBody()).isEqualTo(pdf);
	}

	@Test
	void downloadByPathZipsAFolderAndDeletesBothWhenAsked() throws Exception {
		// A random folder name keeps repeated runs apart.
		String folder = "zip-" + UUID.randomUUID();
		Path dir = Files.createDirectories(Paths.get(attachPath, folder));
		Files.write(dir.resolve("a.txt"), "a".getBytes());

		// delete=true asks for the folder and the zip to be removed once sent.
		ResponseEntity<byte[]> zip = get("/file/download/downloadByPath?filePath=" + folder + "&fileName=pack&delete=true");
		// The .zip suffix is appended to fileName.
		assertThat(zip.getHeaders().getContentDisposition().getFilename()).isEqualTo("pack.zip");
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.getBody()))) {
			assertThat(in.getNextEntry().getName()).isEqualTo("a.txt");
		}
		assertThat(dir).doesNotExist();
		// No folder.zip may be left in the attachment path either.
		assertThat(Paths.get(attachPath, folder + ".zip")).doesNotExist();
	}

	@Test
	void downloadByPathSendsNothingForAPathOutsideTheAttachmentFolder() {
		// ../db leads out of the attachment folder, and the answer must have no body.
		assertThat(get("/file/download/downloadByPath?filePath=../db&fileName=pack").getBody()).isNull();
	}

	@Test
	void theUniqueValidatorHoldsAKeyUntilProcessAfterInvoke() {
		// Two validators with the same names compete for one key.
		IHandlerValidator<UniqueHandlerValidation> first = HandlerValidationUtil.createUniqueHandlerValidator("attachment", "preview", null, null);
		IHandlerValidator<UniqueHandlerValidation> second = HandlerValidationUtil.createUniqueHandlerValidator("attachment", "preview", null, null);
		// The first claims k, so the second finds it taken.
		assertThat(first.validate("k").hasError()).isFalse();
		assertThat(second.validate("k").hasError()).isTrue();
		// Releasing the first frees k for the second.
		HandlerValidationUtil.processAfterInvoke(first);
		assertThat(second.validate("k").hasError()).isFalse();
		// Releases the second's hold so that k does not stay claimed for later tests.
		HandlerValidationUtil.processAfterInvoke(second);
	}
}
