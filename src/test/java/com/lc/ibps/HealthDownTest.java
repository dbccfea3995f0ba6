/*
 * Starts the application with the FastDFS tracker set to port 1 on localhost, where nothing is
 * expected to listen. It then checks that the health endpoint answers exactly status DOWN.
 */
package com.lc.ibps;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "fastdfs.tracker-servers=localhost:1")
class HealthDownTest extends ApiTestBase {

	@Test
	void healthIsDownWhenTheTrackerCannotBeReached() {
		assertThat(rest.getForObject("/file/fastdfs/health", String.class)).isEqualTo("{\"status\":\"DOWN\"}");
	}
}
