package unnamed;

public final class TableHolder
{
	/**
	 * Shared static holders. Nothing in this class assigns them.
	 */
	static StringTable primaryTable;
	static StringTable secondaryTable;
	static int[][] rowData;
}
