/*
 * Parses data table 0 once into integer rows, splitting each entry on "|". It then applies each
 * row whose first two values match the map's column and row: it builds a Tile2 sprite from that
 * row and copies the tile index, offsets, hit width and x into the map. Without the table, the
 * map's sprite is cleared.
 */
package unnamed;

public final class RowTableLoader
{
	private static StringTable table;
	static StringTable statsTable;
	private static int[][] rows;

	public static void applyAnimation(GameMap map)
	{
		// A failed load leaves table null, so the next call tries again.
		if (table == null)
		{
			table = DataReader.loadTable(0);

			if (table == null)
			{
				rows = null;
			}
			else
			{
				rows = new int[table.rowCount][];

				for (int i = 0; i < rows.length; i++)
				{
					String[] parts = StringTable.split(table.get(i), "|");

					rows[i] = new int[parts.length];

					for (int j = 0; j < rows[i].length; j++)
					{
						rows[i][j] = DataReader.readValue(table.get(i), j);
					}
				}
			}
		}

		if (rows == null)
		{
			map.setSprite(null);

			return;
		}

		// If several rows match, the last one wins.
		for (int i = 0; i < rows.length; i++)
		{
			if ((rows[i][0] != map.getCol()) || (rows[i][1] != map.getRow()))
			{
				continue;
			}

			Tile2 tile = new Tile2(rows[i][4] > 0);

			tile.setPosition(rows[i][2], rows[i][3]);
			tile.setSpeed(rows[i][5]);
			tile.setLayer(rows[i][7]);

			map.setSprite(tile);

			int tileIndex;

			if ((tileIndex = rows[i][6]) > 0)
			{
				map.setTileIndex(tileIndex);
			}

			map.offsetX = rows[i][10];
			map.offsetY = rows[i][11];
			map.hitWidth = rows[i][8];
			map.x = rows[i][9];
		}
	}
}
