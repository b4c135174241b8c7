package com.hikvision.keyboards.app;

import app.model.WallInfo;
import app.model.win.WallOutput;
import app.util.CallerLog;

import java.util.ArrayList;

public class WallManager {




	/**
	 * Creates one wall output per cell in row-major order, each starting with output id 0. A
	 * wall with 0 rows or 0 columns adds an empty list.
	 */
	private void createWallOutputs(WallInfo wall) {
		int userId = wall.userId;
		int wallId = wall.wallId;
		int row = wall.row;
		int col = wall.col;

		ArrayList<WallOutput> bounds = new ArrayList<WallOutput>();

		for (int i = 0; i < row; i++)
			for (int j = 0; j < col; j++) {
				WallOutput item = new WallOutput(userId, wallId, i, j,
						0);
				bounds.add(item);
			}

		AppState.getInstance().getStorage().insertWallOutputs(bounds);
	}

	public void addWall(WallInfo wall) {

		AppState.getInstance().getStorage().insertWall(wall);
		// The wall is stored before its cell entries are created.
		createWallOutputs(wall);
	}

	public void updateWall(WallInfo wall) {
		AppState.getInstance().getStorage().updateWall(wall);
		AppState.getInstance().setLocalWall(wall);
	}

	public void updateWallOutput(WallOutput bounds) {
		AppState.getInstance().getStorage().updateWallOutput(bounds);
	}

	public void rebuildWallOutputs(WallInfo args) {

		int userId = args.userId;
		int wallId = args.wallId;

		ArrayList<WallOutput> oldData = new ArrayList<WallOutput>();
		// The old entries must be loaded before deleting them, or their stored values cannot be
		// carried over.
		AppState.getInstance().getStorage().loadWallOutputs(userId, wallId, oldData);
		AppState.getInstance().getStorage().deleteWallOutputs(userId, wallId);

		createWallOutputs(args);

		ArrayList<WallOutput> newData = AppState.getInstance().getRecords(userId, wallId);

		CallerLog.logInfo("new size = " + newData.size() + ",old size = " + oldData.size());

		// carry the stored value over to the matching new entries
		for (int i = 0; i < newData.size(); i++) {
			for (int j = 0; j < oldData.size(); j++) {
				// An entry matches on equal row and column; only the first match is used. A new entry
				// with no match keeps the value it was built with.
				if ((newData.get(i).getRow() == oldData.get(j).getRow())
						&& (newData.get(i).getColumn() == oldData.get(j).getColumn())) {
					newData.get(i).setOutputId(oldData.get(j).getOutputId());
					break;
				}
			}

			// Every new entry is saved, whether or not it found a match.
			AppState.getInstance().getStorage().updateWallOutput(newData.get(i));
		}
	}

}
