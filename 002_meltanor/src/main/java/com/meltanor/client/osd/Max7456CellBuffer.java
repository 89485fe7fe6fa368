package com.meltanor.client.osd;

public final class Max7456CellBuffer {
    public static final int COLS = 30;
    public static final int ROWS = 16;
    public static final char EMPTY = '\u0000';

    private final char[][] cells = new char[ROWS][COLS];
    private final float[][] offsetX = new float[ROWS][COLS];
    private final float[][] offsetY = new float[ROWS][COLS];

    public void clear() {
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLS; c++) {
                cells[r][c] = EMPTY;
                offsetX[r][c] = 0f;
                offsetY[r][c] = 0f;
            }
        }
    }

    public void writeChar(int col, int row, char ch, float subX, float subY) {
        if (row < 0 || row >= ROWS || col < 0 || col >= COLS) return;
        if (ch == ' ') return;
        cells[row][col] = ch;
        offsetX[row][col] = subX;
        offsetY[row][col] = subY;
    }

    public void writeChar(int col, int row, char ch) {
        writeChar(col, row, ch, 0f, 0f);
    }

    public void writeString(float gridX, float gridY, String text) {
        if (text == null) return;
        int baseCol = (int) Math.floor(gridX);
        int baseRow = (int) Math.floor(gridY);
        float subX = gridX - baseCol;
        float subY = gridY - baseRow;
        for (int i = 0; i < text.length(); i++) {
            writeChar(baseCol + i, baseRow, text.charAt(i), subX, subY);
        }
    }

    public char getChar(int col, int row) {
        if (row < 0 || row >= ROWS || col < 0 || col >= COLS) return EMPTY;
        return cells[row][col];
    }

    public float getOffsetX(int col, int row) {
        if (row < 0 || row >= ROWS || col < 0 || col >= COLS) return 0f;
        return offsetX[row][col];
    }

    public float getOffsetY(int col, int row) {
        if (row < 0 || row >= ROWS || col < 0 || col >= COLS) return 0f;
        return offsetY[row][col];
    }

    public Max7456CellBuffer snapshot() {
        Max7456CellBuffer copy = new Max7456CellBuffer();
        for (int r = 0; r < ROWS; r++) {
            System.arraycopy(cells[r], 0, copy.cells[r], 0, COLS);
            System.arraycopy(offsetX[r], 0, copy.offsetX[r], 0, COLS);
            System.arraycopy(offsetY[r], 0, copy.offsetY[r], 0, COLS);
        }
        return copy;
    }
}
