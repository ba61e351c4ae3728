package com.lorvono.bluetooth.excel;

import b.b.e;
import b.b.n;
import b.d.a.aq;
import b.d.a.o;
import b.d.d;
import b.d.i;
import b.d.j;
import b.d.l;
import b.d.m;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Writes the title and header into rows 0 and 1, then one record per row from row 2; call open
 * before writeRecords and save.
 */
public class ExcelExporter {

    String filePath;
    private m workbook;
    private l sheet;

   public ExcelExporter(String filePath){
       this.filePath = filePath;
   }

    /**
     * Creates the workbook and its sheet; without this, sheet stays null and writeRecords writes
     * nothing.
     */
    public void open() throws aq, FileNotFoundException {
        workbook = b.l.a(new File(filePath));
        fillSheet();
    }

    /**
     * Throws NullPointerException if open was not called first.
     */
    public void save() throws o, IOException {
        // The workbook is closed even when the write fails.
        try {
            workbook.b();
        } finally {
            workbook.a();
        }
    }

    private void fillSheet() throws aq {
        sheet = workbook.a("EX", 0);
        sheet.b(0, 12);
        sheet.b(1, 12);
        sheet.b(2, 12);
        sheet.b(3, 12);
        sheet.b(4, 12);
        sheet.b(5, 15);
        sheet.b(6, 15);
        sheet.b(7, 15);
        sheet.b(8, 15);
        sheet.b(9, 15);
        sheet.a(0, 0, 7, 0);

        d label_title = new d(0, 0, "Example Instruments", createFormat(10, true, e.b, e.c));
        d label_time = new d(0, 1, "Time", createFormat(10, true, e.b, e.al));
        d label_voltage = new d(1, 1, "Voltage(V)", createFormat(10, true, e.n, e.al));
        d label_current = new d(2, 1, "Current(A)", createFormat(10, true, e.i, e.al));
        d label_input = new d(3, 1, "U-Input(V)", createFormat(10, true, e.b, e.al));
        d label_date = new d(4, 1, "Date", createFormat(10, true, e.b, e.al));
        sheet.a(label_title);
        sheet.a(label_time);
        sheet.a(label_voltage);
        sheet.a(label_current);
        sheet.a(label_input);
        sheet.a(label_date);
    }

    /**
     * Bold only changes which weight constant is passed; the font, alignment and wrapping settings
     * are the same in both branches.
     */
    private i createFormat(int fontSize, boolean bold, e fontColour, e backgroundColour) throws aq {
        i ourFormat;
        if (bold) {
            j font = new j(j.b("宋体"), fontSize, j.i, false, n.a, fontColour);
            ourFormat = new i(font);
        } else {
            j font = new j(j.b("宋体"), fontSize, j.h, false, n.a, fontColour);
            ourFormat = new i(font);
        }
        ourFormat.a(backgroundColour);
        ourFormat.b(b.b.a_2.c);
        ourFormat.a(b.b.b_2.b, b.b.c_2.c);
        ourFormat.c(true);
        return ourFormat;
    }
    /**
     * Writes num records from index 0, so every array must hold at least num entries.
     */
    public void writeRecords(int[] voltage, int[] current, int[] inputVoltage, String[] time,String[] date,int state, int num){

       int i;
        d label_time;
        b.d.e number_voltage;
        b.d.e number_current;
        b.d.e number_input;
        d label_date;
        try{
            // Each record goes one row per index, starting at row 2 below the header row.
            for(i = 0; i < num; i++){
                // state 0 reads current in thousandths, e.g. 1234 becomes 1.234 A; any other state
                // reads hundredths, giving 12.34 A; voltages are always hundredths, 1234 becoming
                // 12.34 V.
                if (state == 0) {
                    label_time = new d(0, i + 2, time[i]);
                    number_voltage = new b.d.e(1, i + 2, voltage[i] / 100.0);
                    number_current = new b.d.e(2, i + 2, current[i] / 1000.0);
                    number_input = new b.d.e(3, i + 2, inputVoltage[i] / 100.0);
                    label_date = new d(4, i + 2, date[i]);
                    sheet.a(label_time);
                    sheet.a(number_voltage);
                    sheet.a(number_current);
                    sheet.a(number_input);
                    sheet.a(label_date);

                } else {
                    label_time = new d(0, i + 2, time[i]);
                    number_voltage = new b.d.e(1, i + 2, voltage[i] / 100.0);
                    number_current = new b.d.e(2, i + 2, current[i] / 100.0);
                    number_input = new b.d.e(3, i + 2, inputVoltage[i] / 100.0);
                    label_date = new d(4, i + 2, date[i]);
                    sheet.a(label_time);
                    sheet.a(number_voltage);
                    sheet.a(number_current);
                    sheet.a(number_input);
                    sheet.a(label_date);
                }
            }
        }catch (Exception ex){
            // stop at the first record that cannot be written
        }

    }

}
