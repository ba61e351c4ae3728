/*
 * Exports voltage, current and D+/D- readings to an Excel workbook through the jxl library. The
 * calls must come in order: the constructor stores the path, open() creates the workbook and
 * writes the title and six column headers, writeRecords adds one row per record until the first
 * zero voltage, and save() writes the file and closes it. writeRecords uses the sheet built in
 * open(), and after save() the workbook is closed.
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

public class VoltageExcelExporter {

    /**
     * Package-private, and read only when open() creates the workbook file.
     */
    String filePath;
    private WritableWorkbook workbook;
    private WritableSheet sheet;

    public VoltageExcelExporter(String filePath){
        this.filePath = filePath;
    }

    /**
     * Creates the workbook for the file at filePath, then builds the header sheet. This sets both
     * fields that writeRecords and save() rely on.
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
        // There is one sheet named "EX". Row 0 holds the title merged across columns 0 to 7, and
        // row 1 holds headers in columns 0 to 5.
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
        sheet.mergeCells(0, 0, 7, 0);

        Label label_title = new Label(0, 0, "Voltage-Current", createFormat(10, true, Colour.BLACK, Colour.LIGHT_GREEN));
        Label label_time = new Label(0, 1, "Time", createFormat(10, true, Colour.BLACK, Colour.GREY_25_PERCENT));
        Label label_voltage = new Label(1, 1, "Voltage(V)", createFormat(10, true, Colour.DARK_RED, Colour.GREY_25_PERCENT));
        Label label_current = new Label(2, 1, "Current(A)", createFormat(10, true, Colour.DARK_BLUE, Colour.GREY_25_PERCENT));
        Label label_dp = new Label(3, 1, "D+(V)", createFormat(10, true, Colour.BLACK, Colour.GREY_25_PERCENT));
        Label label_dm = new Label(4, 1, "D-(V)", createFormat(10, true, Colour.BLACK, Colour.GREY_25_PERCENT));
        Label label_date = new Label(5, 1, "Date", createFormat(10, true, Colour.BLACK, Colour.GREY_25_PERCENT));
        sheet.addCell(label_title);
        sheet.addCell(label_time);
        sheet.addCell(label_voltage);
        sheet.addCell(label_current);
        sheet.addCell(label_dp);
        sheet.addCell(label_dm);
        sheet.addCell(label_date);
    }

    /**
     * Makes a new centred, thin-bordered, wrapping format in the given font size, weight and
     * colours. The two branches differ only in font weight.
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
     * The arrays are parallel. Every array must hold at least as many entries as there are
     * records, or the first missing entry throws, ending the loop and keeping the rows already
     * added. Record i goes to row i + 2.
     */
    public void writeRecords(int[] voltage, int[] current, String[] time,String[] date,
                             int[] dP,int[] dM){
        // j ends as the record count: the index of the first zero voltage, or every entry when
        // there is none (a full history); it is 0 when the first voltage is already zero.
        int j = voltage.length;
        int i;
        Label label_time;
        Number number_voltage;
        Label label_date;
        double voltage_num;
        double voltage_dV;

        // the records end at the first zero voltage; without one all are written
        for(i=0;i<voltage.length;i++){
            if(voltage[i]==0){
                j=i;
                break;
            }
        }
        try{
            for(i = 0; i < j; i++){
                // Negative voltage and current are clamped to 0 before scaling. The clamp writes
                // into the caller's arrays, so they are changed in place.
                if (voltage[i]<0){
                    voltage[i] = 0;
                }
                if (current[i]<0){
                    current[i] = 0;
                }
                    label_time= new Label(0, i + 2, time[i]);
                    // Each int is assigned to a double before dividing, so the scaled value keeps
                    // its fraction. Integer division would turn 5123/1000 into 5.
                    voltage_num = voltage[i];
                    // Voltage is divided by 1000, current by 10000, and D+ and D- by 100. Example:
                    // voltage 5123, current 12345 and D+ 60 give 5.123 V, 1.2345 A and 0.6 V.
                    number_voltage = new Number(1, i + 2, voltage_num / 1000);
                    voltage_dV = current[i];
                    Number number_current = new Number(2, i + 2, voltage_dV / 10000);
                    voltage_num = dP[i];
                    Number number_dp = new Number(3, i + 2, voltage_num / 100);
                    voltage_dV = dM[i];
                    Number number_dm = new Number(4, i + 2, voltage_dV / 100);
                    // The date goes in column 5, after the D- column, so the date column sits one
                    // place further right than in the header layout of the other exporter.
                    String dateVal = date[i];
                    label_date = new Label(5, i + 2, dateVal);
                    sheet.addCell(label_time);
                    sheet.addCell(number_voltage);
                    sheet.addCell(number_current);
                    sheet.addCell(number_dp);
                    sheet.addCell(number_dm);
                    sheet.addCell(label_date);
            }
        }catch (Exception ex){
            // stop at the first record that cannot be written
        }

    }

}
