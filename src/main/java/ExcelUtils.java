/*
 * Reads every sheet of a spreadsheet stream into a list of rows, each row being a list of cell
 * strings, and skips one header row. read builds a reader around a SimpleExcelListener, lets
 * readAll push each data row into it, takes the collected list, and then finishes the reader.
 */
import com.alibaba.excel.EasyExcelFactory;
import com.alibaba.excel.ExcelReader;
import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExcelUtils {
    public static List<List<String>>  read(InputStream inputStream){
        SimpleExcelListener simpleExcelListener = new SimpleExcelListener();
        //表头行号为1
        ExcelReader excelReader = EasyExcelFactory.read(inputStream, null, simpleExcelListener).headRowNumber(1).build();
        //读取所有
        excelReader.readAll();
        List<List<String>> dataList = simpleExcelListener.getDataList();
        //读完必须finish
        excelReader.finish();
        return dataList;
    }

    public static class SimpleExcelListener extends AnalysisEventListener {
        private List<List<String>> dataList = new ArrayList();

        @Override
        public void doAfterAllAnalysed(AnalysisContext analysisContext) {
        }

        @Override
        public void invoke(Object o, AnalysisContext analysisContext) {
            // With no head class given, each row arrives as a map of cells, and its values are
            // copied into a new list in the map's iteration order.
            Map<String, String> map = (Map<String, String>) o;
            dataList.add(new ArrayList<>(map.values()));
        }

        List<List<String>> getDataList() {
            return dataList;
        }

        void setDataList(List<List<String>> dataList) {
            this.dataList = dataList;
        }

    }
}
