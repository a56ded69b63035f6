/*
 * Reads address rows from a spreadsheet, sends each distinct address once to a five-level
 * division-structure service over HTTP, and writes the rows back out with the returned levels
 * appended. run does every step in order: read the file, reject more than 100000 rows, collect
 * distinct addresses, hand the requests to a fixed pool, wait on a latch that each address counts
 * down once, join the results by address, then write the output file. Worker tasks share only
 * dataMap, the counter and one RestTemplate, and the main thread reads dataMap only after the
 * latch releases.
 */
import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.alibaba.fastjson.JSONObject;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.web.client.RestTemplate;

public class BatchTest {

    //服务器ip + 端口
    static final String IP = System.getProperty("IP", "192.168.0.19:39080");
    //源文件
    final String sourceFilePath = System.getProperty("sourceFilePath", "D:\\data\\20210715090234.xlsx");
    //存放结果文件
    final String aimFilePath = System.getProperty("aimFilePath", "D:\\data\\20210715090234最新结果.xlsx");
    //地址相关信息在第几列，下标从1开始
    final int column = 2;
    //线程池的最大线程数量
    final Integer nThreads = 20;

    public static void main(String[] args) throws FileNotFoundException, InterruptedException {
        BatchTest batchTest = new BatchTest();
        batchTest.run();
    }

    public void run() throws FileNotFoundException, InterruptedException {
        // The pool size caps how many requests are in flight at once: with 20 threads, at most 20
        // addresses are queried at a time and the rest wait in the pool's queue.
        ExecutorService executorService = Executors.newFixedThreadPool(nThreads);
        // This map must be concurrent because worker threads write results at the same time. An
        // address whose attempts fail or never return an OK status gets no entry, so its row is
        // written without the extra columns.
        Map<String, List<String>> dataMap = new ConcurrentHashMap<>();
        // Counts finished tasks, whether they succeeded or not, and is used only for progress
        // output.
        AtomicLong count = new AtomicLong(0l);
        String[] headArr = {"ID", "地址", "省份", "城市", "区域", "乡镇街道", "街道编码","居委村委","标准化地址","是否涉农","地址验证"};
        // formatHead turns the eleven names into eleven one-element lists, one per output column:
        // two for the input ID and address, and nine that match the nine values each result adds.
        List<List<String>> head = formatHead(headArr);
        //读取文件
        List<List<String>> dataList = ExcelUtils.read(new FileInputStream(sourceFilePath));

        //数据量超过最大数量10W时不处理
        if(dataList.size() > 100000){
            // The check runs before any request is sent, so an oversized file stops the run with
            // no output file written.
            throw new RuntimeException("该批次数据量超过" + 100000 + "条");
        }

        //请求五级地址层次化接口，获取对应地址响应数据
        //dataMap中key为传入的地址，value为响应依次对应的各层级的地址名
        //去重
        Set<String> set = new HashSet();
        // Only a row with exactly two cells is taken to hold an address in its second cell. Any
        // other row is keyed as "" and gets an empty cell appended; for example, a one-cell row
        // becomes two cells, and the join step below reads its address back as "".
        dataList.forEach(row->{
            if(row.size() == 2) {
                set.add(Objects.toString(row.get(1), ""));
            }else {
                set.add("");
                row.add("");
            }
        });
        try {
            // The latch count equals the number of distinct addresses, and every task counts down
            // in its finally block, so await returns only after each submitted task has ended,
            // whatever its outcome.
            CountDownLatch latch = new CountDownLatch(set.size());
            // One RestTemplate instance serves every task.
            RestTemplate restTemplate = new RestTemplate();
            for (String address: set) {
                executorService.submit(()->{
                    try {
                        // The address is passed as a URI variable, so RestTemplate expands and
                        // encodes it into the query string instead of it being joined into the
                        // text raw.
                        String response = restTemplate.getForObject("http://" + IP + "/FangJiaAddressService/fiveDivisionStructure?address={address}", String.class, address);
                        FangJiaApiResponse<JSONObject> apiResponse = JSONObject.parseObject(response, FangJiaApiResponse.class);
                        // Success means the status equals that of ok(), which is
                        // FangJiaResponseStatus.OK, i.e. 0; any other status leaves the address
                        // without an entry.
                        if (FangJiaApiResponse.ok().getStatus() == apiResponse.getStatus()) {
                            // The nine values are added in the same order as the header names that
                            // follow 地址, so this order and headArr must stay in step.
                            List<String> addressList = new ArrayList<>();
                            DivisionStructuredAddress divisionStructuredAddress = JSONObject.toJavaObject(apiResponse.getResult(), DivisionStructuredAddress.class);
                            addressList.add(divisionStructuredAddress.getProvince());
                            addressList.add(divisionStructuredAddress.getCity());
                            addressList.add(divisionStructuredAddress.getDistrict());
                            addressList.add(divisionStructuredAddress.getTownship());
                            addressList.add(divisionStructuredAddress.getTownshipCode());
                            addressList.add(divisionStructuredAddress.getCommunity());
                            addressList.add(divisionStructuredAddress.getFormatAddress());
                            addressList.add(divisionStructuredAddress.getIsAgriculture());
                            addressList.add(divisionStructuredAddress.getAddrVerify());
                            dataMap.put(address, addressList);
                        }
                    }catch (Exception e){
                        // After any failure the task waits five seconds and makes exactly one more
                        // attempt, using the same success rule.
                        e.printStackTrace();
                        System.out.println("五秒后重试");
                        try{
                            Thread.sleep(5000);
                        }catch (InterruptedException e_){

                        }
                        try {
                            String response = restTemplate.getForObject("http://" + IP + "/FangJiaAddressService/fiveDivisionStructure?address={address}", String.class, address);
                            FangJiaApiResponse<JSONObject> apiResponse = JSONObject.parseObject(response, FangJiaApiResponse.class);
                            if (FangJiaApiResponse.ok().getStatus() == apiResponse.getStatus()) {
                                List<String> addressList = new ArrayList<>();
                                DivisionStructuredAddress divisionStructuredAddress = JSONObject.toJavaObject(apiResponse.getResult(), DivisionStructuredAddress.class);
                                addressList.add(divisionStructuredAddress.getProvince());
                                addressList.add(divisionStructuredAddress.getCity());
                                addressList.add(divisionStructuredAddress.getDistrict());
                                addressList.add(divisionStructuredAddress.getTownship());
                                addressList.add(divisionStructuredAddress.getTownshipCode());
                                addressList.add(divisionStructuredAddress.getCommunity());
                                addressList.add(divisionStructuredAddress.getFormatAddress());
                                addressList.add(divisionStructuredAddress.getIsAgriculture());
                                addressList.add(divisionStructuredAddress.getAddrVerify());
                                dataMap.put(address, addressList);
                            }
                        }catch (Exception e2){
                            System.out.println("give up");
                        }
                    }finally {
                        // The finally block runs once per task on both the first-attempt path and
                        // the retry path, so each task counts the latch down exactly once.
                        latch.countDown();
                        count.incrementAndGet();
                        // A progress line is printed every 1000 finished tasks; the lock is this
                        // BatchTest instance, which all tasks share.
                        synchronized(this){
                            if(count.longValue() % 1000 ==0){
                                System.out.println("已标准化处理" + count.longValue() + "条地址");
                            }
                        }
                    }
                });
            }
            // Blocks until every task has counted down, and only then does this thread read
            // dataMap.
            latch.await();

            System.out.println("已完成该批次地址标准化");
            //整合数据
            for(List<String> data: dataList){
                //获取对应层次化地址
                String address = "";
                // Uses the same two-cell rule as the dedup pass, so each row looks up the key it
                // was submitted under.
                if(data.size() == 2){
                    address = Objects.toString(data.get(1), "");
                }else {
                    address = "";
                }
                List<String> addressRow = dataMap.get(address);
                // A row whose address got no result keeps only its original cells, which leaves
                // its result columns empty in the output.
                if(CollectionUtils.isNotEmpty(addressRow)){
                    //整合地址信息
                    data.addAll(addressRow);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }finally {
            // Stops the pool's threads so the program can exit; it runs even if the wait was
            // interrupted.
            executorService.shutdown();
        }
        // 写结果，失败时五秒后重试
        boolean temp =true;
        // Repeats the whole write every five seconds until it succeeds, with no limit on attempts.
        while(temp) {
            try {
                // 不创建对象的写
                ExcelWriter excelWriter = EasyExcel.write(aimFilePath).build();
                // Writes to sheet index 0 with the header built above. Rows are written as they
                // stand, so a two-cell row that got a result has 11 cells, matching the header.
                WriteSheet writeSheet = EasyExcel.writerSheet(0, "标准化结果").head(head).build();
                excelWriter.write(dataList, writeSheet);
                /// 千万别忘记finish 会帮忙关闭流
                excelWriter.finish();
                temp = false;
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("五秒后重试");
                temp=true;
                Thread.sleep(5000);
            }
        }
    }

    /**
     * Puts each header name in its own list because EasyExcel takes one list per column, holding
     * that column's header rows; here every column has a one-row header.
     */
    private List<List<String>> formatHead(String[] headArr) {
        List<List<String>> head = new ArrayList<>();
        for (String headerName:headArr){
            List<String> temp = new ArrayList<>();
            temp.add(headerName);
            head.add(temp);
        }
        return head;
    }
}
