package com.brilanor.appmaster.module.traffic.service.data.entity;

parcelable AutoSaveSettingInfoEntity;
