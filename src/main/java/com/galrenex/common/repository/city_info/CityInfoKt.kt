package com.galrenex.common.repository.city_info
