/*
 * Static holder for two shared TextBox tables and an integer row matrix.
 */
package unnamed;

public final class TableHolder
{
	static TextBox primaryTable;
	static TextBox secondaryTable;
	static int[][] rowData;
}
