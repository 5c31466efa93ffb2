package com.dradera.oa.service;

import cn.jpush.android.service.JCommonService;

public class JgService extends JCommonService
{
}
