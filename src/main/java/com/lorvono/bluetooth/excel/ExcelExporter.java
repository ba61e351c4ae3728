/*
 * Exports measurement records to an Excel workbook through the jxl library. The calls must come in
 * order: the constructor stores the path, open() creates the workbook and writes the title and
 * header rows, writeRecords adds one row per record below them, and save() writes the file and
 * closes it. writeRecords depends on the sheet created in open(), and save() releases the
 * workbook, so nothing can be added after it.
 */
package com.lorvono.bluetooth.excel;

import java.io.File;
import java.io.IOException;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.UnderlineStyle;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

public class ExcelExporter {

    /**
     * Package-private, and read only when open() creates the workbook file.
     */
    String filePath;
    private WritableWorkbook workbook;
    private WritableSheet sheet;

   public ExcelExporter(String filePath){
       this.filePath = filePath;
   }

    /**
     * Creates the workbook for the file at filePath, then builds the sheet and headers. This sets
     * both the workbook and sheet fields that the other methods use.
     */
    public void open() throws IOException, WriteException {
        workbook = Workbook.createWorkbook(new File(filePath));
        fillSheet();
    }

    public void save() throws IOException, WriteException {
        // The workbook is closed even when the write fails.
        try {
            workbook.write();
        } finally {
            workbook.close();
        }
    }

    private void fillSheet() throws WriteException {
        // There is one sheet named "EX" at index 0. Columns 0 to 4 are 12 characters wide and
        // columns 5 to 9 are 15.
        sheet = workbook.createSheet("EX", 0);
        sheet.setColumnView(0, 12);
        sheet.setColumnView(1, 12);
        sheet.setColumnView(2, 12);
        sheet.setColumnView(3, 12);
        sheet.setColumnView(4, 12);
        sheet.setColumnView(5, 15);
        sheet.setColumnView(6, 15);
        sheet.setColumnView(7, 15);
        sheet.setColumnView(8, 15);
        sheet.setColumnView(9, 15);
        // The title cell in row 0 is merged across columns 0 to 7. Row 1 holds the five column
        // headers.
        sheet.mergeCells(0, 0, 7, 0);

        Label label_title = new Label(0, 0, "Example Instruments", createFormat(10, true, Colour.BLACK, Colour.LIGHT_GREEN));
        Label label_time = new Label(0, 1, "Time", createFormat(10, true, Colour.BLACK, Colour.GREY_25_PERCENT));
        Label label_voltage = new Label(1, 1, "Voltage(V)", createFormat(10, true, Colour.DARK_RED, Colour.GREY_25_PERCENT));
        Label label_current = new Label(2, 1, "Current(A)", createFormat(10, true, Colour.DARK_BLUE, Colour.GREY_25_PERCENT));
        Label label_input = new Label(3, 1, "U-Input(V)", createFormat(10, true, Colour.BLACK, Colour.GREY_25_PERCENT));
        Label label_date = new Label(4, 1, "Date", createFormat(10, true, Colour.BLACK, Colour.GREY_25_PERCENT));
        sheet.addCell(label_title);
        sheet.addCell(label_time);
        sheet.addCell(label_voltage);
        sheet.addCell(label_current);
        sheet.addCell(label_input);
        sheet.addCell(label_date);
    }

    /**
     * Builds a new format for each call: a bold or plain font of the given size and colour, the
     * given background, centred text, thin borders on all sides, and wrapping. The two branches
     * differ only in font weight.
     */
    private WritableCellFormat createFormat(int fontSize, boolean bold, Colour fontColour, Colour backgroundColour) throws WriteException {
        WritableCellFormat ourFormat;
        if (bold) {
            WritableFont font = new WritableFont(WritableFont.createFont("宋体"), fontSize, WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE, fontColour);
            ourFormat = new WritableCellFormat(font);
        } else {
            WritableFont font = new WritableFont(WritableFont.createFont("宋体"), fontSize, WritableFont.NO_BOLD, false, UnderlineStyle.NO_UNDERLINE, fontColour);
            ourFormat = new WritableCellFormat(font);
        }
        ourFormat.setBackground(backgroundColour);
        ourFormat.setAlignment(Alignment.CENTRE);
        ourFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
        ourFormat.setWrap(true);
        return ourFormat;
    }
    /**
     * Record i goes to row i + 2, just under the header rows. The arrays are parallel and each
     * must hold at least num entries. A missing entry throws, which ends the loop and keeps the
     * rows already added.
     */
    public void writeRecords(int[] voltage, int[] current, int[] inputVoltage, String[] time,String[] date,int state, int num){

       int i;
        Label label_time;
        Number number_voltage;
        Number number_current;
        Number number_input;
        Label label_date;
        try{
            for(i = 0; i < num; i++){
                // State 0 divides current by 1000, and any other state divides it by 100. Voltage
                // and input voltage are always divided by 100. Example: current 2500 gives 2.5 A
                // when state is 0 and 25.0 A otherwise, while voltage 1234 gives 12.34 V.
                if (state == 0) {
                    label_time = new Label(0, i + 2, time[i]);
                    number_voltage = new Number(1, i + 2, voltage[i] / 100.0);
                    number_current = new Number(2, i + 2, current[i] / 1000.0);
                    number_input = new Number(3, i + 2, inputVoltage[i] / 100.0);
                    label_date = new Label(4, i + 2, date[i]);
                    sheet.addCell(label_time);
                    sheet.addCell(number_voltage);
                    sheet.addCell(number_current);
                    sheet.addCell(number_input);
                    sheet.addCell(label_date);

                } else {
                    label_time = new Label(0, i + 2, time[i]);
                    number_voltage = new Number(1, i + 2, voltage[i] / 100.0);
                    number_current = new Number(2, i + 2, current[i] / 100.0);
                    number_input = new Number(3, i + 2, inputVoltage[i] / 100.0);
                    label_date = new Label(4, i + 2, date[i]);
                    sheet.addCell(label_time);
                    sheet.addCell(number_voltage);
                    sheet.addCell(number_current);
                    sheet.addCell(number_input);
                    sheet.addCell(label_date);
                }
            }
        }catch (Exception ex){
            // stop at the first record that cannot be written
        }

    }

}
