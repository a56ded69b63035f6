/*
 * Checks ExcelUtils.read on a spreadsheet written here: every sheet is read, one header row is
 * skipped on each, and a row with only its first cell filled comes back as one cell.
 */
import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

public class ExcelUtilsTest {

    @TempDir
    File dir;

    @Test
    public void readsEverySheetSkippingOneHeaderRowOnEach() throws Exception {
        File file = new File(dir, "in.xlsx");
        ExcelWriter excelWriter = EasyExcel.write(file).build();
        excelWriter.write(Arrays.asList(Arrays.asList("ID", "地址"), Arrays.asList("1", "甲地"), Arrays.asList("2")),
                EasyExcel.writerSheet(0, "一").build());
        excelWriter.write(Arrays.asList(Arrays.asList("ID", "地址"), Arrays.asList("3", "乙地")),
                EasyExcel.writerSheet(1, "二").build());
        excelWriter.finish();

        List<List<String>> rows = ExcelUtils.read(new FileInputStream(file));

        assertEquals(Arrays.asList(Arrays.asList("1", "甲地"), Arrays.asList("2"), Arrays.asList("3", "乙地")), rows);
    }
}
