package com.elrelio.service_lib.api.bean
