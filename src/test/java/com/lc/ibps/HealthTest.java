/*
 * With the default configuration and a reachable tracker, the FastDFS health endpoint must answer
 * exactly status UP.
 */
package com.lc.ibps;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

class HealthTest extends ApiTestBase {

	@Test
	void healthIsUpWithTheTrackerUp() {
		assertThat(rest.getForObject("/file/fastdfs/health", String.class)).isEqualTo("{\"status\":\"UP\"}");
	}
}
