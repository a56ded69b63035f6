/*
 * Reads address rows from a spreadsheet, asks a remote risk service for each distinct address's
 * risk level, and writes the rows back with the level appended as a third column. run goes through
 * the steps in order: read, reject more than 100000 rows, remove duplicate addresses, query them
 * on a thread pool, wait on a latch, join the results by address, then write the file with retry.
 * The pool has one thread, so requests go out one at a time, and success is judged by the message
 * text rather than the status code.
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

public class RiskLevelTest {

    //服务器地址
    static final String IP = System.getProperty("IP", "api.provider.example");
    //源文件
    final String sourceFilePath = System.getProperty("sourceFilePath", "D:\\data\\风险评级测试.xlsx");
    //存放结果文件
    final String aimFilePath = System.getProperty("aimFilePath", "D:\\data\\风险评级测试结果.xlsx");
    //地址相关信息在第几列，下标从1开始
    final int column = 2;
    //线程池的最大线程数量
    final Integer nThreads = 1;

    public static void main(String[] args) throws FileNotFoundException, InterruptedException {
        RiskLevelTest riskLevelTest = new RiskLevelTest();
        riskLevelTest.run();
    }

    public void run() throws FileNotFoundException, InterruptedException {
        // With nThreads set to 1, the pool runs tasks strictly one after another, in the set's
        // iteration order.
        ExecutorService executorService = Executors.newFixedThreadPool(nThreads);
        // The worker task writes this map and the main thread reads it only after the latch
        // releases; an address with no OK reply gets no entry.
        Map<String, List<String>> dataMap = new ConcurrentHashMap<>();
        AtomicLong count = new AtomicLong(0l);
        String[] headArr = {"ID", "地址", "评级"};
        // Three header columns: the input ID and address, plus the one value each result adds.
        List<List<String>> head = formatHead(headArr);
        //读取文件
        List<List<String>> dataList = ExcelUtils.read(new FileInputStream(sourceFilePath));

        //数据量超过最大数量10W时不处理
        if(dataList.size() > 100000){
            throw new RuntimeException("该批次数据量超过" + 100000 + "条");
        }

        //请求地址风险评级接口，获取对应地址响应数据
        //dataMap中key为传入的地址，value为响应的风险评级
        //去重
        Set<String> set = new HashSet();
        // A row counts as holding an address only if it has exactly two cells. Other rows are
        // keyed as "" and padded with an empty cell, so a one-cell row becomes two cells whose
        // address is "".
        dataList.forEach(row->{
            if(row.size() == 2) {
                set.add(Objects.toString(row.get(1), ""));
            }else {
                set.add("");
                row.add("");
            }
        });
        try {
            // One count per distinct address; each task counts down once in its finally block, so
            // await returns only after every address has been tried.
            CountDownLatch latch = new CountDownLatch(set.size());
            RestTemplate restTemplate = new RestTemplate();
            for (String address: set) {
                executorService.submit(()->{
                    try {
                        // The address is passed as a URI variable for RestTemplate to expand and
                        // encode, while the token is part of the fixed URI text.
                        String response = restTemplate.getForObject("http://" + IP + "/address/risk?address={address}&token=YOUR_TOKEN", String.class, address);
                        FangJiaApiResponse<JSONObject> apiResponse = JSONObject.parseObject(response, FangJiaApiResponse.class);
                        // Success means the message text equals "ok", whatever the status field
                        // holds.
                        if ("ok".equals(apiResponse.getMsg())) {
                            List<String> addressList = new ArrayList<>();
                            // The result object is mapped onto RiskLevelInfo, and only its
                            // riskLevel value is kept, as a one-element list.
                            RiskLevelInfo riskLevelInfo = JSONObject.toJavaObject(apiResponse.getResult(), RiskLevelInfo.class);
                            addressList.add(riskLevelInfo.getRiskLevel());
                            dataMap.put(address, addressList);
                        }
                    }catch (Exception e){
                        // After any failure the task sleeps five seconds and tries once more,
                        // using the same success rule.
                        e.printStackTrace();
                        System.out.println("五秒后重试");
                        try{
                            Thread.sleep(5000);
                        }catch (InterruptedException e_){

                        }
                        try {
                            String response = restTemplate.getForObject("http://" + IP + "/address/risk?address={address}&token=YOUR_TOKEN", String.class, address);
                            FangJiaApiResponse<JSONObject> apiResponse = JSONObject.parseObject(response, FangJiaApiResponse.class);
                            if ("ok".equals(apiResponse.getMsg())) {
                                List<String> addressList = new ArrayList<>();
                                RiskLevelInfo riskLevelInfo = JSONObject.toJavaObject(apiResponse.getResult(), RiskLevelInfo.class);
                                addressList.add(riskLevelInfo.getRiskLevel());
                                dataMap.put(address, addressList);
                            }
                        }catch (Exception e2){
                            System.out.println("give up");
                        }
                    }finally {
                        latch.countDown();
                        count.incrementAndGet();
                        // A progress line is printed every 1000 finished tasks; the lock is this
                        // RiskLevelTest instance.
                        synchronized(this){
                            if(count.longValue() % 1000 ==0){
                                System.out.println("已风险评级" + count.longValue() + "条地址");
                            }
                        }
                    }
                });
            }
            // Blocks until all tasks have ended; dataMap is read only after this.
            latch.await();

            System.out.println("已完成该批次地址风险评级");
            //整合数据
            for(List<String> data: dataList){
                //获取对应风险评级
                String address = "";
                // Uses the same two-cell rule as the dedup pass, so each row looks up the key it
                // was submitted under; a row with no result stays at its original width.
                if(data.size() == 2){
                    address = Objects.toString(data.get(1), "");
                }else {
                    address = "";
                }
                List<String> addressRow = dataMap.get(address);
                if(CollectionUtils.isNotEmpty(addressRow)){
                    //整合评级信息
                    data.addAll(addressRow);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }finally {
            // Stops the pool's thread so the program can exit, even if the wait was interrupted.
            executorService.shutdown();
        }
        // 写结果，失败时五秒后重试
        boolean temp =true;
        // Repeats the whole write every five seconds, with no limit, until it succeeds.
        while(temp) {
            try {
                // 不创建对象的写
                ExcelWriter excelWriter = EasyExcel.write(aimFilePath).build();
                // Rows that got a risk level have three cells, matching the header; the other rows
                // keep their original cells.
                WriteSheet writeSheet = EasyExcel.writerSheet(0, "风险评级结果").head(head).build();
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
     * Builds one single-element list per column, since EasyExcel expects one list of header rows
     * for each column.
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
