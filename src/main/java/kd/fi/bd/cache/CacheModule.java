package kd.fi.bd.cache;

/**
 * 业务模块枚举
 */
public enum CacheModule{
    //财务账簿
    book(0),
    //期间关闭
    periodClose(1),
    //核算基础管理系统
    accSys(2),
    //区块链
    blockChain(3),
    //报表
    report(4),
    //核算模型
    addingassit(5),
    // 科目表刷新辅助服务
    accountTableRefTask(6),
    // 现金流量项目指定服务
    cashItemDesignate(7),
    // 凭证相关
    GL_Voucher(8),
    // 科目映射
    accountMapping(9),
    // 科目类别
    accountType(10);

    /**
     * Codes run 0 to 10 in declaration order. getCode reads this field rather than ordinal(), so
     * reordering the constants keeps each code.
     */
    int code;
    CacheModule(int code){
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
