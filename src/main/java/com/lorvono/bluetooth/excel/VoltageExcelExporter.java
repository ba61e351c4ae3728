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
 * Same layout as ExcelExporter, but with D+ and D- columns and the date moved to column 5.
 */
public class VoltageExcelExporter {

    String filePath;
    private m workbook;
    private l sheet;

    public VoltageExcelExporter(String filePath){
        this.filePath = filePath;
    }

    /**
     * Must be called before writeRecords; otherwise sheet is null and the write stops at once.
     */
    public void open() throws aq, FileNotFoundException {
        workbook = b.l.a(new File(filePath));
        fillSheet();
    }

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

        d label_title = new d(0, 0, "Voltage-Current", createFormat(10, true, e.b, e.c));
        d label_time = new d(0, 1, "Time", createFormat(10, true, e.b, e.al));
        d label_voltage = new d(1, 1, "Voltage(V)", createFormat(10, true, e.n, e.al));
        d label_current = new d(2, 1, "Current(A)", createFormat(10, true, e.i, e.al));
        d label_dp = new d(3, 1, "D+(V)", createFormat(10, true, e.b, e.al));
        d label_dm = new d(4, 1, "D-(V)", createFormat(10, true, e.b, e.al));
        d label_date = new d(5, 1, "Date", createFormat(10, true, e.b, e.al));
        sheet.a(label_title);
        sheet.a(label_time);
        sheet.a(label_voltage);
        sheet.a(label_current);
        sheet.a(label_dp);
        sheet.a(label_dm);
        sheet.a(label_date);
    }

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
    public void writeRecords(int[] voltage, int[] current, String[] time,String[] date,
                             int[] dP,int[] dM){
        // j ends as the record count: the index of the first zero voltage, or every entry when
        // there is none (a full history); it is 0 when the first voltage is already zero.
        int j = voltage.length;
        int i;
        d label_time;
        b.d.e number_voltage;
        d label_date;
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
            // current, time, date, dP and dM must each hold at least j entries; a shorter array
            // ends the loop, keeping the rows written so far.
            for(i = 0; i < j; i++){
                // Negative voltage and current are clamped to 0 in the caller's arrays, not just
                // in the sheet.
                if (voltage[i]<0){
                    voltage[i] = 0;
                }
                if (current[i]<0){
                    current[i] = 0;
                }
                    label_time= new d(0, i + 2, time[i]);
                    voltage_num = voltage[i];
                    // Voltage is in thousandths of a volt, e.g. 5123 becomes 5.123 V; current is
                    // in ten-thousandths of an ampere, 12345 becoming 1.2345 A.
                    number_voltage = new b.d.e(1, i + 2, voltage_num / 1000);
                    voltage_dV = current[i];
                    b.d.e number_current = new b.d.e(2, i + 2, voltage_dV / 10000);
                    voltage_num = dP[i];
                    // D+ and D- are in hundredths of a volt, e.g. 60 becomes 0.6 V.
                    b.d.e number_dp = new b.d.e(3, i + 2, voltage_num / 100);
                    voltage_dV = dM[i];
                    b.d.e number_dm = new b.d.e(4, i + 2, voltage_dV / 100);
                    String dateVal = date[i];
                    label_date = new d(5, i + 2, dateVal);
                    sheet.a(label_time);
                    sheet.a(number_voltage);
                    sheet.a(number_current);
                    sheet.a(number_dp);
                    sheet.a(number_dm);
                    sheet.a(label_date);
            }
        }catch (Exception ex){
            // stop at the first record that cannot be written
        }

    }

}
