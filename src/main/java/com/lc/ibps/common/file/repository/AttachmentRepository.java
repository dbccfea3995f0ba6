/*
 * Reads FILE_ATTACHMENT with JdbcTemplate and maps rows to AttachmentPo by the aliases in SELECT.
 * query builds its WHERE clause only from whitelisted column names with bound values, counts the
 * matching rows, then fetches one page newest first and returns it as a PageList so callers keep
 * the total. Single-row lookups return null when nothing matches.
 */
package com.lc.ibps.common.file.repository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import com.lc.ibps.api.base.query.PageList;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;

/**
 * 附件查询
 */
@Repository
public class AttachmentRepository {

	/**
	 * Whitelist for filter names, which are upper-cased before the check, e.g. "file_name_" passes
	 * while "fileName" becomes "FILENAME" and throws.
	 */
	public static final Set<String> COLUMNS = Set.of("ID_", "FILE_NAME_", "EXT_", "TOTAL_BYTES_", "FILE_PATH_", "MD5_", "IS_FAIL_", "CREATOR_", "CREATE_TIME_");
	private static final String SELECT = "SELECT ID_ id, FILE_NAME_ fileName, EXT_ ext, TOTAL_BYTES_ totalBytes, FILE_PATH_ filePath, MD5_ md5, "
			+ "IS_FAIL_ isFail, CREATOR_ creator, CREATE_TIME_ createTime FROM FILE_ATTACHMENT";
	private static final BeanPropertyRowMapper<AttachmentPo> MAPPER = new BeanPropertyRowMapper<>(AttachmentPo.class);

	@Resource
	private JdbcTemplate jdbcTemplate;

	/** 按相等条件分页查询；条件名须是表的列 */
	public List<AttachmentPo> query(QueryFilter filter) {
		// The 1=1 lets every condition start with AND, and with no filters the clause matches all
		// rows.
		StringBuilder where = new StringBuilder(" WHERE 1=1");
		List<Object> args = new ArrayList<>();
		for (QueryFilter.Filter f : filter.getFilters()) {
			String column = f.name().toUpperCase();
			if (!COLUMNS.contains(column)) {
				throw new IllegalArgumentException("Unknown column: " + f.name());
			}
			where.append(" AND ").append(column).append(' ').append(f.op().getOp()).append(" ?");
			args.add(f.value());
		}
		// The count runs before limit and offset join args, so both statements bind the same
		// condition values.
		Long total = jdbcTemplate.queryForObject("SELECT COUNT(*) FROM FILE_ATTACHMENT" + where, Long.class, args.toArray());
		args.add(filter.getLimit());
		// The offset is (pageNo - 1) * limit computed as long, e.g. page 3 with limit 20 skips 40
		// rows; the cast keeps large pages from int overflow.
		args.add((long) (filter.getPageNo() - 1) * filter.getLimit());
		List<AttachmentPo> rows = jdbcTemplate.query(SELECT + where + " ORDER BY CREATE_TIME_ DESC LIMIT ? OFFSET ?", MAPPER, args.toArray());
		return new PageList<>(rows, filter.getPageNo(), filter.getLimit(), total);
	}

	public AttachmentPo get(String id) {
		return first(jdbcTemplate.query(SELECT + " WHERE ID_ = ?", MAPPER, id));
	}

	public List<AttachmentPo> findByIds(List<String> ids) {
		// An empty list returns early because IN () is not valid SQL.
		if (ids.isEmpty()) {
			return Collections.emptyList();
		}
		// One placeholder per id, e.g. three ids give "?,?,?".
		String marks = String.join(",", Collections.nCopies(ids.size(), "?"));
		return jdbcTemplate.query(SELECT + " WHERE ID_ IN (" + marks + ")", MAPPER, ids.toArray());
	}

	/** 按md5取最新的一条，isFail 不为空时只取该状态的 */
	public AttachmentPo getByMd5(String md5, Short isFail) {
		if (isFail == null) {
			return first(jdbcTemplate.query(SELECT + " WHERE MD5_ = ? ORDER BY CREATE_TIME_ DESC LIMIT 1", MAPPER, md5));
		}
		return first(jdbcTemplate.query(SELECT + " WHERE MD5_ = ? AND IS_FAIL_ = ? ORDER BY CREATE_TIME_ DESC LIMIT 1", MAPPER, md5, isFail));
	}

	public long countByFilePath(String filePath) {
		// COUNT(*) always yields one row, so queryForObject never sees an empty result.
		return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM FILE_ATTACHMENT WHERE FILE_PATH_ = ?", Long.class, filePath);
	}

	private AttachmentPo first(List<AttachmentPo> list) {
		return list.isEmpty() ? null : list.get(0);
	}
}
